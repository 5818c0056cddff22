// Stand-in for Glide's cache key (com.bumptech.glide.load.Key; Glide is an AAR whose dependency
// tree (androidx fragment, exifinterface, gifdecoder, ...) is not served here). Implementations
// add what sets them apart to the digest and keep equals/hashCode consistent with it.
package com.bumptech.glide.load;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public interface Key {
  Charset CHARSET = StandardCharsets.UTF_8;

  void updateDiskCacheKey(MessageDigest messageDigest);

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
