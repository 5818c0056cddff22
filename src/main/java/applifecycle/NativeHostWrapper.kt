package applifecycle

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactNativeHost

/** Wraps the app's React Native host: the package list and settings come from the wrapped host. */
class NativeHostWrapper(application: Application, private val host: DefaultReactNativeHost) : ReactNativeHost(application) {

    override fun getPackages(): List<*> = host.packages

    override fun getJSMainModuleName(): String = host.jsMainModuleName

    override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport

    companion object {
        /** A React host over the given React Native host's instance. */
        @JvmStatic
        fun createReactHost(context: Context, host: ReactNativeHost): ReactHost = ReactHost(context, host)
    }
}
