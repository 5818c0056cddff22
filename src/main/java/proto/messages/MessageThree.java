package proto.messages;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;

/**
 * Protobuf-lite message built by {@link MessageThreeBuilder}; its encoded schema is not in the
 * tree, so its message info is empty like MessageTwo's.
 */
public final class MessageThree extends l1_2 implements Q1_2 {
    static final MessageThree DEFAULT_INSTANCE = new MessageThree();

    static {
        l1_2.A(MessageThree.class, DEFAULT_INSTANCE);
    }

    private MessageThree() {}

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
                return new MessageThree();
            }
            case 4: {
                // new builder
                return new MessageThreeBuilder(null);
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
