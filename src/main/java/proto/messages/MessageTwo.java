/*
 * Defines a protobuf-lite message with no fields. The runtime calls dynamicMethod to get the
 * registered default instance, new instances, a MessageTwoBuilder or the empty schema info.
 */
package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Protobuf-lite message without fields.
 */
public final class MessageTwo extends GeneratedMessageLite<MessageTwo, MessageTwoBuilder>
        implements MessageLiteOrBuilder {
    static final MessageTwo DEFAULT_INSTANCE = new MessageTwo();

    static {
        registerDefaultInstance(MessageTwo.class, DEFAULT_INSTANCE);
    }

    private MessageTwo() {}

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
                return new MessageTwo();
            }
            case NEW_BUILDER: {
                // new builder
                return new MessageTwoBuilder(null);
            }
            case GET_DEFAULT_INSTANCE: {
                // default instance
                return DEFAULT_INSTANCE;
            }
            default: {
                // Any other requested method returns null.
                return null;
            }
        }
    }
}
