/*
 * Builds MessageOne starting from its default instance; the package-private constructor ignores
 * its argument.
 */
package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder for {@link MessageOne}.
 */
public final class MessageOneBuilder
        extends GeneratedMessageLite.Builder<MessageOne, MessageOneBuilder>
        implements MessageLiteOrBuilder {
    MessageOneBuilder(ProtoBaseA marker) {
        super(MessageOne.DEFAULT_INSTANCE);
    }
}
