package id.co.solneto.common.network.impl

import com.google.gson.Gson

/**
 * Reads a JSON answer into T.
 */
class GsonAdapter<T>(private val tClass: Class<T>) {
    fun fromJson(json: String): T? = Gson().fromJson(json, tClass)
}
