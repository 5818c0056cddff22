/*
 * Checks that BuilderFactory.build runs its lambda on the same DslBuilderImpl it returns, and that
 * each newBuilder call gives a distinct instance.
 */
package privetra

import builderimpl.DslBuilderImpl
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuilderFactoryTest {
    @Test
    fun buildReturnsTheInstanceTheLambdaConfigured() {
        var configured: DslBuilderImpl? = null
        val built = BuilderFactory.build { configured = this }
        assertSame(configured, built)
        assertNotSame(BuilderFactory.newBuilder(), BuilderFactory.newBuilder())
    }
}
