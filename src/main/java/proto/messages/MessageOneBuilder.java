package proto.messages;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g1_2;

/**
 * Builder for {@link MessageOne}.
 */
public final class MessageOneBuilder extends g1_2 implements Q1_2 {
    MessageOneBuilder(ProtoBaseA marker) {
        super(MessageOne.DEFAULT_INSTANCE);
    }
}
