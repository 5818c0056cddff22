// Stand-in for ML Kit's bundled, minified protobuf-lite runtime (ProtobufList): a repeated field's
// list under the name the messages declare, kept in protobuf-javalite's own list.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import com.google.protobuf.Internal;
import java.util.AbstractList;

public final class s1_2<E> extends AbstractList<E> implements Internal.ProtobufList<E> {
  private final Internal.ProtobufList<E> list;

  s1_2(Internal.ProtobufList<E> list) {
    this.list = list;
  }

  @Override public E get(int index) { return list.get(index); }
  @Override public int size() { return list.size(); }
  @Override public E set(int index, E element) { return list.set(index, element); }
  @Override public void add(int index, E element) { list.add(index, element); }
  @Override public E remove(int index) { return list.remove(index); }
  @Override public boolean isModifiable() { return list.isModifiable(); }
  @Override public void makeImmutable() { list.makeImmutable(); }

  @Override
  public s1_2<E> mutableCopyWithCapacity(int capacity) {
    return new s1_2<>(list.mutableCopyWithCapacity(capacity));
  }
}
