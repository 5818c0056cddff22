package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Protobuf-lite message built by {@link MessageThreeBuilder}; its encoded schema is not in the
 * tree, so its message info is empty like MessageTwo's.
 */
public final class MessageThree extends GeneratedMessageLite<MessageThree, MessageThreeBuilder>
        implements MessageLiteOrBuilder {
    static final MessageThree DEFAULT_INSTANCE = new MessageThree();

    static {
        registerDefaultInstance(MessageThree.class, DEFAULT_INSTANCE);
    }

    private MessageThree() {}

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case GET_MEMOIZED_IS_INITIALIZED: {
                // memoized "is initialized" state
                return (byte) 1;
            }
            case BUILD_MESSAGE_INFO: {
                // message info
                return newMessageInfo(DEFAULT_INSTANCE, "", null);
            }
            case NEW_MUTABLE_INSTANCE: {
                // new mutable instance
                return new MessageThree();
            }
            case NEW_BUILDER: {
                // new builder
                return new MessageThreeBuilder(null);
            }
            case GET_DEFAULT_INSTANCE: {
                // default instance
                return DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
}
