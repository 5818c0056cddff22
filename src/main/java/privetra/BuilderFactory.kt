package privetra

import builderimpl.DslBuilderImpl

object BuilderFactory {

    /**
     * The lambda configures the instance before it is returned as a PriveTra.
     */
    @JvmStatic
    inline fun build(builder: DslBuilderImpl.() -> Unit): PriveTra {
        val instance = DslBuilderImpl()
        builder(instance)
        return instance
    }

    /**
     * This returns an unconfigured instance.
     */
    @JvmStatic
    inline fun newBuilder(): PriveTra = DslBuilderImpl()
}
