package proto.messages;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;

/**
 * Protobuf-lite message without fields.
 */
public final class MessageTwo extends l1_2 implements Q1_2 {
    static final MessageTwo DEFAULT_INSTANCE = new MessageTwo();

    static {
        l1_2.A(MessageTwo.class, DEFAULT_INSTANCE);
    }

    private MessageTwo() {}

    @Override
    protected final Object G(int method, Object arg0, Object arg1) {
        switch (method - 1) {
            case 0: {
                // memoized "is initialized" state
                return (byte) 1;
            }
            case 2: {
                // message info
                return l1_2.x(DEFAULT_INSTANCE, "", null);
            }
            case 3: {
                // new mutable instance
                return new MessageTwo();
            }
            case 4: {
                // new builder
                return new MessageTwoBuilder(null);
            }
            case 5: {
                // default instance
                return DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
}
