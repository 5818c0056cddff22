// Stand-in for Glide's BitmapTransformation (com.bumptech.glide.load.resource.bitmap): a subclass
// draws the transformed bitmap on Android's own Bitmap/Canvas. Glide's public transform takes and
// gives a Resource<Bitmap> from its engine; this one the bitmap itself, with a pool that allocates.
// See Key for why Glide is stood in for.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BitmapTransformation implements Key {
  private static final BitmapPool POOL = Bitmap::createBitmap;

  /** Transforms the bitmap for a target of outWidth x outHeight pixels. */
  public final Bitmap transform(Context context, Bitmap toTransform, int outWidth, int outHeight) {
    if (outWidth <= 0 || outHeight <= 0) {
      throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight);
    }
    return transform(POOL, toTransform, outWidth, outHeight);
  }

  protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
