// Stand-in for ML Kit's bundled, minified protobuf-lite runtime (GeneratedMessageLite): the
// protobuf-javalite class under the names the messages call, the methods numbered from 1.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import com.google.protobuf.GeneratedMessageLite;

public abstract class l1_2 extends GeneratedMessageLite<l1_2, g1_2> {
  protected static s1_2 u() {
    return new s1_2<>(emptyProtobufList());
  }

  protected static <T extends l1_2> void A(Class<T> clazz, T defaultInstance) {
    registerDefaultInstance(clazz, defaultInstance);
  }

  protected static Object x(l1_2 defaultInstance, String info, Object[] objects) {
    return newMessageInfo(defaultInstance, info, objects);
  }

  protected abstract Object G(int method, Object arg0, Object arg1);

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    return G(method.ordinal() + 1, arg0, arg1);
  }
}
