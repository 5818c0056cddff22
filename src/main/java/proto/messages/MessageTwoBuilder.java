/*
 * Builder for MessageTwo that starts from MessageTwo's shared default instance; its ProtoBaseA
 * parameter is never read.
 */
package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder for {@link MessageTwo}.
 */
public final class MessageTwoBuilder
        extends GeneratedMessageLite.Builder<MessageTwo, MessageTwoBuilder>
        implements MessageLiteOrBuilder {
    MessageTwoBuilder(ProtoBaseA marker) {
        super(MessageTwo.DEFAULT_INSTANCE);
    }
}
