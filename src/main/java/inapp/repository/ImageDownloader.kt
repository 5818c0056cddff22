/*
 * Keeps a file cache of campaign images under the app's cache directory, one folder per campaign
 * id. A URL is downloaded only when its cache file is missing, with no freshness check. Bitmaps
 * are decoded from that file, and GIFs are returned as the file itself.
 */
package inapp.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import sdk.SdkInstance

/** Downloads a campaign's images into a file cache kept per campaign, and reads them from it. */
internal class ImageDownloader(private val context: Context, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_8.8.1_ImageDownloader"

    fun downloadBitmap(context: Context, url: String, campaignId: String): Bitmap? =
        download(context, url, campaignId)?.let { file -> file.inputStream().use { BitmapFactory.decodeStream(it) } }

    fun downloadGif(url: String, campaignId: String): File? = download(context, url, campaignId)

    /** The cached file of the URL, downloaded first if absent; null when the download fails. */
    private fun download(context: Context, url: String, campaignId: String): File? {
        // The name is the MD5 digest of the URL's UTF-8 bytes as 32 lowercase hex characters, so
        // the same URL in the same campaign maps to the same file.
        val name = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val file = File(File(context.cacheDir, "inapp/$campaignId"), name)
        if (file.exists()) return file
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    sdkInstance.logger.d(1) { "$tag download() : $url answered ${connection.responseCode}" }
                    return null
                }
                file.parentFile?.mkdirs()
                // Writing to a .part file and then renaming it means the cache name checked above
                // only ever appears complete; a failed rename yields null.
                val partial = File(file.parentFile, "$name.part")
                connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it) } }
                if (partial.renameTo(file)) file else null
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            sdkInstance.logger.d(1, e) { "$tag download() : $url" }
            null
        }
    }
}
