package appconfig

import com.facebook.react.modules.network.OkHttpClientFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Makes React Native's networking client: no timeouts, as JavaScript's fetch sets its own. */
class HttpClientFactory : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(0, TimeUnit.MILLISECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(0, TimeUnit.MILLISECONDS)
            .build()
}
