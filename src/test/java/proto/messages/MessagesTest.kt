/*
 * Checks how the protobuf lite runtime handles three message classes. For each class,
 * newBuilderForType is expected to give the matching builder class, and that builder's default
 * instance must be the message's own DEFAULT_INSTANCE. Building or serializing a message is
 * expected to fail, because the runtime cannot read the message's schema. The failure is
 * recognised by its innermost cause.
 */
package proto.messages

import com.google.protobuf.MessageLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * Each message's default instance, paired with the builder class its newBuilderForType must
     * return.
     */
    private val builders = listOf<Pair<MessageLite, Class<*>>>(
        MessageOne.DEFAULT_INSTANCE to MessageOneBuilder::class.java,
        MessageTwo.DEFAULT_INSTANCE to MessageTwoBuilder::class.java,
        MessageThree.DEFAULT_INSTANCE to MessageThreeBuilder::class.java,
    )

    @Test
    fun runtimeGetsBuildersAndDefaultInstancesFromTheMessages() {
        for ((message, builderClass) in builders) {
            val builder = message.newBuilderForType()
            assertEquals(builderClass, builder.javaClass)
            assertSame(message, builder.defaultInstanceForType)
            // A default instance reports itself initialised, even though building and serializing
            // fail below.
            assertTrue(message.isInitialized)
        }
    }

    @Test
    fun buildAndSerializeFailWithoutTheEncodedSchema() {
        for ((message, _) in builders) {
            assertFailsReadingTheSchema { message.newBuilderForType().build() }
            assertFailsReadingTheSchema { message.toByteArray() }
        }
    }

    // The runtime wraps the failure of reading the empty message-info string.
    private fun assertFailsReadingTheSchema(call: () -> Unit) {
        // Follows the cause chain to its root, however many times the runtime wrapped it; only
        // that root's type is asserted.
        var cause: Throwable = assertThrows(RuntimeException::class.java) { call() }
        while (cause.cause != null) cause = cause.cause!!
        assertTrue(cause is StringIndexOutOfBoundsException)
    }
}
