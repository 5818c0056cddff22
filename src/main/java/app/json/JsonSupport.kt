package app.json

internal object JsonSupport {

    /** True for Java arrays, which org.json's JSONArray(Object) takes. */
    fun isArrayLike(value: Any): Boolean = value.javaClass.isArray
}
