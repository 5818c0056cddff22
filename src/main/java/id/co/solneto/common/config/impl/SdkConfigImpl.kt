/*
 * Loads the SDK's encrypted config, preferring the copy last saved from the server in
 * SharedPreferences and otherwise the encrypted token bundled with the app. Construction reads
 * both tokens. When no server timestamp is stored or the stored expiry has passed, it fetches the
 * server time, signs a request with it and downloads a fresh cipher. Every token is decrypted with
 * AES-GCM, using a key and IV derived by hashing two ids, and then parsed with Gson. A downloaded
 * cipher is saved with its expiry only if it decrypts to a config; the instance's own fields are
 * not refreshed, so the new token is only picked up by a later instance.
 */
package id.co.solneto.common.config.impl

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import id.co.solneto.common.config.api.SdkConfigApi
import id.co.solneto.common.config.model.EncryptedStaticSdkConfig
import id.co.solneto.common.config.model.SqeSdkConfig
import id.co.solneto.common.config.model.StaticSdkConfig
import id.co.solneto.common.config.service.RemoteMobileConfigService
import id.co.solneto.common.config.service.ServerTimeService
import id.co.solneto.common.config.util.FileUtil
import id.co.solneto.common.config.util.SecretUtil
import id.co.solneto.common.crash_report.CrashReportImpl
import id.co.solneto.common.network.api.Callback
import id.co.solneto.common.network.exception.InvalidJsonException
import id.co.solneto.common.network.impl.Api
import id.co.solneto.common.network.impl.GsonAdapter
import id.co.solneto.common.util.CryptoUtil

import com.google.gson.Gson

import java.io.IOException

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class SdkConfigImpl(
    context: Context,
    isAutoFetchConfigFromServerEnabled: Boolean = true,
    private val appId: String,
    private val clientId: String
) : SdkConfigApi {
    /**
     * Name of the bundled encrypted config; for example, clientId "abc" gives "abc.sqesdk.config".
     */
    private val sqeSdkConfigFileName = clientId + ".sqesdk.config"
    private var localStorage = context.getSharedPreferences("sqe-shared-shared-pref", Context.MODE_PRIVATE)
    /**
     * Encrypted token from the bundled file; fetchAndSaveConfigFromServer also decrypts it to
     * learn the environment and the mobile client id.
     */
    internal var configFromLocalFile: String
    /**
     * Last server token, read once here; later saves by fetchConfigFromServer do not update this
     * field.
     */
    internal var configFromLocalStorage: String

    init {
        // Both reads must finish before any fetch, because fetchAndSaveConfigFromServer uses
        // configFromLocalFile. Any failure, including a blank file, is rethrown with the setup
        // hint below.
        try {
            configFromLocalFile = readConfigTokenFromLocalFile(context, sqeSdkConfigFileName)
            configFromLocalStorage = readConfigTokenFromLocalStorage(localStorage)
        } catch (e: Exception) {
            throw RuntimeException("Can't get the correct content from " + sqeSdkConfigFileName + " file, please make sure to put it in the root of your build variant assets folder")
        }

        if (isAutoFetchConfigFromServerEnabled && isShouldGetConfigFromServer()) {
            fetchAndSaveConfigFromServer()
        }
    }

    private fun fetchAndSaveConfigFromServer() {
        // The bundled config, not the stored one, chooses the environment; if it cannot be
        // decrypted, the fetch is dropped without any log.
        val config = decryptSdkConfig(clientId, appId, configFromLocalFile, SqeSdkConfig::class.java) ?: return
        val currentEnvironment = config.environmentValue
        val mobileClientId = config.mobileClientId
        val payloadMap = LinkedHashMap<String, Any>()
        payloadMap["client_id"] = clientId
        // For example, STAGING gives "staging", the same lower-cased name that
        // fetchConfigFromServer puts in the URL.
        payloadMap["env"] = currentEnvironment.name.lowercase()
        payloadMap["platform"] = "android"
        // The request signature is bound to the server time
        fetchServerTime(currentEnvironment.apiUrl) { serverTime ->
            val signature = SecretUtil.createSignature(clientId, mobileClientId, serverTime, payloadMap, SignatureCreatorImpl())
            fetchConfigFromServer(currentEnvironment.apiUrl, currentEnvironment.name, signature)
        }
    }

    internal fun decodeBase64(encoded: String): ByteArray {
        return Base64.decode(encoded, Base64.NO_WRAP)
    }

    /**
     * Returns null on any failure, including a GCM tag mismatch, so callers see a wrong key and
     * corrupt input the same way.
     */
    internal fun decrypt(strToDecrypt: String, key: String, iv: String): String? {
        try {
            // Key and IV are the UTF-8 bytes of the given strings, not decoded from hex or Base64;
            // 32 one-byte characters give a 256-bit key.
            val secretKey = SecretKeySpec(key.toByteArray(charset("UTF8")), "AES")
            val cipherText = decodeBase64(strToDecrypt)
            // Creating and using the cipher is serialized across all threads on the Cipher class
            // lock.
            synchronized(Cipher::class.java) {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, iv.toByteArray(charset("UTF8"))))
                // When decrypting, GCM output is the input minus the 128-bit tag; for example, 100
                // ciphertext bytes give 84 plaintext bytes.
                val plainText = ByteArray(cipher.getOutputSize(cipherText.size))
                // update returns the number of bytes it wrote, which is the offset where doFinal
                // appends the rest after it checks the tag.
                cipher.doFinal(plainText, cipher.update(cipherText, 0, cipherText.size, plainText, 0))
                return String(plainText, Charsets.UTF_8).trim()
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * A null from decrypt is passed to Gson, which returns null without throwing, so only hashing
     * and parse errors reach the catch and get logged with the cipher.
     */
    fun <T> decryptSdkConfig(primaryId: String, secondaryId: String, encryptedConfig: String, classOfT: Class<T>): T? {
        try {
            // Key and IV are the two halves of the hash of both ids and the reversed first id
            val hash = CryptoUtil.sha256Hash("$primaryId\$$secondaryId\$${primaryId.reversed()}")
            // Needs a hash of at least 64 characters; a shorter one throws and is caught below.
            val key = hash.substring(0, 32)
            val iv = hash.substring(32, 64)
            val decrypted = decrypt(encryptedConfig, key, iv)
            return Gson().fromJson(decrypted, classOfT)
        } catch (e: Exception) {
            CrashReportImpl.addLog("SqeSdkConfig", "Decrypt failed, $e")
            CrashReportImpl.addLog("SqeSdkConfig", "Cipher: $encryptedConfig")
            return null
        }
    }

    /**
     * Nothing is returned; the outcome goes only to SharedPreferences on success or to crash
     * events on failure.
     */
    internal fun fetchConfigFromServer(apiUrl: String, environment: String, signature: String) {
        Api.getInstance()
            .get(
                RemoteMobileConfigService().getUrl(apiUrl, clientId, environment.lowercase()),
                GsonAdapter(RemoteMobileConfigService.Response::class.java)
            )
            .addHeader("x-signature", signature)
            .start(object : Callback<RemoteMobileConfigService.Response, Exception> {
                override fun onSuccess(result: RemoteMobileConfigService.Response) {
                    val systemCurrentTimestamp = System.currentTimeMillis()
                    // The cipher is decrypted with the same ids before it is stored, so a response
                    // that cannot be decrypted never replaces the saved token.
                    val config = decryptSdkConfig(clientId, appId, result.cipher, SqeSdkConfig::class.java)
                    if (config != null) {
                        // Expiry is in seconds: with the default 3600 and a fetch at 1,000,000 ms,
                        // the stored expiry is 1,000,000 + 3,600,000 = 4,600,000 ms.
                        val expiryTime = config.configExpiryTime ?: defaultConfigExpiryTime
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        localStorage.edit()
                            .putString("token-config", result.cipher)
                            .putString("last-fetch-config-server-timestamp", result.timestamp)
                            .putLong("fetch-config-timestamp", systemCurrentTimestamp)
                            .putLong("config-expiry-time", systemCurrentTimestamp + expiryTime * 1000)
                            .apply()
                    } else {
                        CrashReportImpl.sendEvent("failed_decode_config_from_api")
                    }
                }

                override fun onFailure(error: Exception) {
                    // InvalidJsonException carries the raw response and the status code, which are
                    // sent as extra event data.
                    if (error is InvalidJsonException) {
                        CrashReportImpl.sendEvent(
                            "failed_fetch_config_from_api",
                            error,
                            mapOf("full_response" to error.fullResponse, "status_code" to error.statusCode)
                        )
                    } else {
                        CrashReportImpl.sendEvent("failed_fetch_config_from_api", error)
                    }
                }
            })
    }

    /**
     * Both outcomes invoke the callback, so the config request in fetchAndSaveConfigFromServer
     * still runs when the time request fails.
     */
    internal fun fetchServerTime(baseUrl: String, callback: (Long) -> Unit) {
        Api.getInstance()
            .get(ServerTimeService().getUrl(baseUrl), GsonAdapter(ServerTimeService.Response::class.java))
            .start(object : Callback<ServerTimeService.Response, Exception> {
                override fun onSuccess(result: ServerTimeService.Response) {
                    callback(result.timestamp)
                }

                override fun onFailure(error: Exception) {
                    if (error is InvalidJsonException) {
                        CrashReportImpl.sendEvent(
                            "failed_fetch_server_time_for_config_from_api",
                            error,
                            mapOf("full_response" to error.fullResponse, "status_code" to error.statusCode)
                        )
                    } else {
                        CrashReportImpl.sendEvent("failed_fetch_server_time_for_config_from_api", error)
                    }

                    // Fall back to the device time in seconds
                    callback(System.currentTimeMillis() / 1000)
                }
            })
    }

    /**
     * For example, with a stored expiry of 4,600,000 ms, a check at 4,600,001 ms returns true; a
     * missing or blank server timestamp returns true whatever the expiry.
     */
    internal fun isShouldGetConfigFromServer(): Boolean {
        val systemCurrentTime = System.currentTimeMillis()
        val serverTimestamp = localStorage.getString("last-fetch-config-server-timestamp", null) ?: ""
        val isEmptyOrBlankServerTimestamp = serverTimestamp.isBlank()
        val tokenExpiryTimestamp = localStorage.getLong("config-expiry-time", 0L)
        return isEmptyOrBlankServerTimestamp || tokenExpiryTimestamp < systemCurrentTime
    }

    @Throws(IOException::class)
    internal fun readConfigTokenFromLocalFile(context: Context, fileName: String): String {
        // A blank result is treated like a missing file; the constructor turns either case into
        // its own RuntimeException.
        val configToken = FileUtil.readAssetFile(context, fileName)
        if (configToken.isBlank()) {
            throw RuntimeException("File " + fileName + " is empty or not found")
        }
        return configToken
    }

    internal fun readConfigTokenFromLocalStorage(sharedPreferences: SharedPreferences): String {
        // Empty when no server token has been saved yet.
        return sharedPreferences.getString("token-config", null) ?: ""
    }

    /**
     * Prefers the server token and falls back to the bundled one; it throws only when neither can
     * be decrypted and parsed.
     */
    override fun getSdkConfig(): SqeSdkConfig {
        val config = decryptSdkConfig(clientId, appId, configFromLocalStorage, SqeSdkConfig::class.java)
            ?: decryptSdkConfig(clientId, appId, configFromLocalFile, SqeSdkConfig::class.java)
            ?: throw Exception("Can't get any config either from local storage or local file, make sure sdk config is placed correctly in assets folder")
        return config
    }

    /**
     * Works in two stages: the entry's plain ids decrypt its two encrypted ids, and those results
     * become the ids used to decrypt cipherText into StaticSdkConfig. Returns null when that last
     * step fails.
     */
    override fun getStaticSdkConfig(env: String): StaticSdkConfig? {
        val encryptedStaticSdkConfig = EncryptedStaticSdkConfig.fromEnvironment(env)
        val primary = decryptSdkConfig(
            encryptedStaticSdkConfig.primaryId,
            encryptedStaticSdkConfig.secondaryId,
            encryptedStaticSdkConfig.encryptedPrimaryId,
            String::class.java
        ) ?: ""
        val secondary = decryptSdkConfig(
            encryptedStaticSdkConfig.primaryId,
            encryptedStaticSdkConfig.secondaryId,
            encryptedStaticSdkConfig.encryptedSecondaryId,
            String::class.java
        ) ?: ""

        return decryptSdkConfig(primary, secondary, encryptedStaticSdkConfig.cipherText, StaticSdkConfig::class.java)
    }

    @Throws(Exception::class)
    fun simulateCrash() {
        throw Exception("Simulate crash from sdk config")
    }

    companion object {
        /**
         * In seconds; used when a fetched config has no configExpiryTime, and multiplied by 1000
         * before it is stored.
         */
        const val defaultConfigExpiryTime = 3600L

        /**
         * The fetch and expiry times are stored as epoch milliseconds, and the server timestamp is
         * the string taken from the config response.
         */
        object LocalStorageKey {
            const val sharedPreferenceName = "sqe-shared-shared-pref"
            const val tokenConfigDeviceTimestampKey = "fetch-config-timestamp"
            const val tokenConfigKey = "token-config"
            const val tokenConfigServerTimestampKey = "last-fetch-config-server-timestamp"
            const val tokenConfigValidTimeKey = "config-expiry-time"
        }

        object ApiHeader {
            const val xSignature = "x-signature"
        }
    }

    enum class ConfigSource {
        LocalFile,
        LocalStorage
    }
}
