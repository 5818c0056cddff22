/*
 * Pairs a Gson with a target type so callers read a response body into T. The companion builds
 * adapters for string-keyed maps, whose generic type a plain Class cannot express.
 */
package id.zaldarel.authsdk.request.internal

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.Reader
import java.lang.reflect.Type

/**
 * Reads a JSON answer into T with the given Gson.
 */
class GsonAdapter<T> private constructor(private val type: Type, private val gson: Gson) {
    constructor(tClass: Class<T>, gson: Gson) : this(tClass as Type, gson)

    /**
     * Gson gives null for an empty body or a JSON null; that becomes a parse error instead of a
     * null T.
     */
    fun fromJson(reader: Reader): T =
        gson.fromJson<T>(reader, type) ?: throw JsonParseException("The answer has no JSON value")

    companion object {
        fun forMap(gson: Gson): GsonAdapter<Map<String, Any>> =
            GsonAdapter(TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type, gson)

        fun <T> forMapOf(tClass: Class<T>, gson: Gson): GsonAdapter<Map<String, T>> =
            GsonAdapter(TypeToken.getParameterized(Map::class.java, String::class.java, tClass).type, gson)
    }
}
