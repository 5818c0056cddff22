package id.co.solneto.common.config.util

import android.content.Context
import java.io.IOException

/**
 * Reads the app's shipped files.
 */
object FileUtil {
    /** The text of an asset; throws IOException when there is none of that name. */
    @Throws(IOException::class)
    fun readAssetFile(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
