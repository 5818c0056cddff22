/*
 * Builder for MessageThree that starts from MessageThree's shared default instance; its ProtoBaseB
 * parameter is never read.
 */
package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder for {@link MessageThree}.
 */
public final class MessageThreeBuilder
        extends GeneratedMessageLite.Builder<MessageThree, MessageThreeBuilder>
        implements MessageLiteOrBuilder {
    MessageThreeBuilder(ProtoBaseB marker) {
        super(MessageThree.DEFAULT_INSTANCE);
    }
}
