package proto.messages;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g1_2;

/**
 * Builder for {@link MessageThree}.
 */
public final class MessageThreeBuilder extends g1_2 implements Q1_2 {
    MessageThreeBuilder(ProtoBaseB marker) {
        super(MessageThree.DEFAULT_INSTANCE);
    }
}
