// Stand-in for ML Kit's bundled, minified protobuf-lite runtime (GeneratedMessageLite.Builder):
// the protobuf-javalite class under the name the builders extend.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import com.google.protobuf.GeneratedMessageLite;

public abstract class g1_2 extends GeneratedMessageLite.Builder<l1_2, g1_2> {
  protected g1_2(l1_2 defaultInstance) {
    super(defaultInstance);
  }
}
