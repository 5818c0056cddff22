package applifecycle

import android.app.Application
import android.content.Context
import com.facebook.react.N_2
import com.facebook.react.defaults.d_2
import com.facebook.react.z_2

/** Wraps the app's React Native host: the package list and settings come from the wrapped host. */
class NativeHostWrapper(application: Application, private val host: d_2) : N_2(application) {

    override fun getPackages(): List<*> = host.packages

    override fun getJSMainModuleName(): String = host.jsMainModuleName

    override fun f(): Boolean = host.f()

    companion object {
        /** A React host over the given React Native host's instance. */
        @JvmStatic
        fun createReactHost(context: Context, host: N_2): z_2 = z_2(context, host)
    }
}
