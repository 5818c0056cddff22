// Stand-in for ML Kit's bundled, minified protobuf-lite runtime (MessageLiteOrBuilder): the
// protobuf-javalite interface under the name the messages and builders implement.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import com.google.protobuf.MessageLiteOrBuilder;

public interface Q1_2 extends MessageLiteOrBuilder {}
