package proto.messages;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.s1_2;

/**
 * Protobuf-lite message with two repeated {@link MessageEntry} fields.
 */
public final class MessageOne extends l1_2 implements Q1_2 {
    static final MessageOne DEFAULT_INSTANCE = new MessageOne();
    private s1_2 fieldSetOne = l1_2.u();
    private s1_2 fieldSetTwo = l1_2.u();

    static {
        l1_2.A(MessageOne.class, DEFAULT_INSTANCE);
    }

    private MessageOne() {}

    @Override
    protected final Object G(int method, Object arg0, Object arg1) {
        switch (method - 1) {
            case 0: {
                // memoized "is initialized" state
                return (byte) 1;
            }
            case 2: {
                // message info
                Object[] objects = {"", MessageEntry.class, "", MessageEntry.class};
                return l1_2.x(DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                // new mutable instance
                return new MessageOne();
            }
            case 4: {
                // new builder
                return new MessageOneBuilder(null);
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
