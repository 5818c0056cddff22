/*
 * Defines a protobuf-lite message that holds two repeated lists of MessageEntry. The protobuf
 * runtime drives it through dynamicMethod, asking by MethodToInvoke for the shared default
 * instance, a fresh mutable instance, a MessageOneBuilder or the schema info. The static block
 * registers DEFAULT_INSTANCE so the runtime can look it up by class.
 */
package proto.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Protobuf-lite message with two repeated {@link MessageEntry} fields.
 */
public final class MessageOne extends GeneratedMessageLite<MessageOne, MessageOneBuilder>
        implements MessageLiteOrBuilder {
    static final MessageOne DEFAULT_INSTANCE = new MessageOne();
    /**
     * Both lists start as the shared empty protobuf list, so a new message holds no entries.
     */
    private Internal.ProtobufList<MessageEntry> fieldSetOne = emptyProtobufList();
    private Internal.ProtobufList<MessageEntry> fieldSetTwo = emptyProtobufList();

    static {
        registerDefaultInstance(MessageOne.class, DEFAULT_INSTANCE);
    }

    private MessageOne() {}

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // No check is done here, so every instance reports itself as initialized.
            case GET_MEMOIZED_IS_INITIALIZED: {
                // memoized "is initialized" state
                return (byte) 1;
            }
            case BUILD_MESSAGE_INFO: {
                // message info
                Object[] objects = {"", MessageEntry.class, "", MessageEntry.class};
                return newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case NEW_MUTABLE_INSTANCE: {
                // new mutable instance
                return new MessageOne();
            }
            case NEW_BUILDER: {
                // new builder
                return new MessageOneBuilder(null);
            }
            case GET_DEFAULT_INSTANCE: {
                // default instance
                return DEFAULT_INSTANCE;
            }
            // Any other requested method returns null.
            default: {
                return null;
            }
        }
    }
}
