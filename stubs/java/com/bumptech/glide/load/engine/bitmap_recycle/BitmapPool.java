// Stand-in for Glide's bitmap pool (com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool): where
// a transformation may take the bitmap it draws into. See Key for why Glide is stood in for.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {
  /** A bitmap of the size and config, its pixels cleared. */
  Bitmap get(int width, int height, Bitmap.Config config);
}
