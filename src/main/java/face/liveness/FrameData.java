/*
 * Holds one camera frame and turns it into encoded image strings for the liveness flow. The raw
 * bytes, with width and height, are read as ARGB_8888 pixels by toBitmap. The yuv image and
 * rotation are set by the caller after construction and go through YuvConverter to give an upright
 * bitmap. Face, eye and mouth crops are cut from that upright bitmap using the face field or a
 * given FaceInfo, then handed to ImageCodec. Most encoders recycle the bitmaps they create once
 * the string is made, and the crop encoders return null when yuv or the face is missing.
 */
package face.liveness;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.YuvImage;

import java.nio.ByteBuffer;

class FrameData
{
    int compressCost;
    YuvImage yuv;
    long timestamp;
    /**
     * Face from detection. encodeFaceCrop treats its faceRect as coordinates in the unrotated
     * width by height frame and scales it to the rotated bitmap.
     */
    FaceInfo face;
    byte[] data;
    int width;
    int height;
    int rotation;
    
    public FrameData(final byte[] data, final int width, final int height, final long timestamp) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }
    
    // Crops a region given in relative (0..1) coordinates out of the bitmap.
    private Bitmap cropBitmap(final RectF rectF, final Bitmap bitmap) {
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // Example: a rect with left 0.25, top 0.1, right 0.75 and bottom 0.5 on a 400 by 600
            // bitmap cuts x 100, y 60, 200 wide and 240 high. A region outside the bitmap makes
            // createBitmap throw, and the caller then gets null.
            return Bitmap.createBitmap(bitmap, (int)(rectF.left * width), (int)(rectF.top * height), (int)(rectF.width() * width), (int)(rectF.height() * height), null, false);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    String encodeFaceCrop() {
        if (this.face == null || this.yuv == null) {
            return null;
        }
        final Bitmap rotatedBitmap = this.rotatedBitmap();
        // The face rect is mapped from frame size to rotated size by ratio, and the square side is
        // the face height enlarged by 10 percent. Example: a 640 by 480 frame, a 480 by 640
        // rotated bitmap and a face with left 200, right 400, top 100 and bottom 300. Then centerX
        // is 300/640*480 = 225, top is about 133 and side is about 293, so the crop starts at x
        // 225-146 = 79, y 133.
        final float faceCenterX = (this.face.faceRect.right - this.face.faceRect.left) / 2.0f + this.face.faceRect.left;
        final float centerX = faceCenterX / this.width * rotatedBitmap.getWidth();
        final float top = this.face.faceRect.top / this.height * rotatedBitmap.getHeight();
        final int side = (int)((this.face.faceRect.bottom - this.face.faceRect.top) / this.height * rotatedBitmap.getHeight() * 1.1f);
        // When the square would not fit inside the bitmap, the whole rotated frame is encoded
        // instead. A square that fits is moved inside the bitmap when the face is near an edge.
        if (side < rotatedBitmap.getWidth() && side < rotatedBitmap.getHeight()) {
            final Bitmap bitmap = Bitmap.createBitmap(rotatedBitmap, Math.max(0, Math.min((int)(centerX - side / 2), rotatedBitmap.getWidth() - side)), Math.max(0, Math.min((int)top, rotatedBitmap.getHeight() - side)), side, side);
            // Because side is smaller than both dimensions, the crop is a new bitmap, so the
            // source can be recycled before encoding.
            rotatedBitmap.recycle();
            final String f = ImageCodec.encodeResized(bitmap, 300);
            bitmap.recycle();
            return f;
        }
        final String f2 = ImageCodec.encodeResized(rotatedBitmap, 300);
        rotatedBitmap.recycle();
        return f2;
    }
    
    String encodeFeatureCrop(final FaceInfo faceInfo) {
        if (this.yuv == null || faceInfo == null) {
            return null;
        }
        final Bitmap rotatedBitmap = this.rotatedBitmap();
        final Bitmap cropBitmap = this.cropBitmap(faceInfo.mouthRect, rotatedBitmap);
        final String d = ImageCodec.encodeBase64(cropBitmap);
        rotatedBitmap.recycle();
        return d;
    }
    
    String encodeFullFrame() {
        return ImageCodec.encodeCompressed(this.rotatedBitmap(), LivenessSdk.getResultPictureSize(), DeviceIdentity.isLooperScaleNearImage(), DeviceIdentity.getLooperScaleFarPercent());
    }
    
    String[] encodeEyeCrops(final FaceInfo faceInfo) {
        if (this.yuv == null || faceInfo == null) {
            return null;
        }
        final String[] array = new String[2];
        final Bitmap rotatedBitmap = this.rotatedBitmap();
        // Both eyes are cut from the one rotated bitmap, which is recycled only after the second
        // crop. A failed crop passes null to encodeBase64.
        array[0] = ImageCodec.encodeBase64(this.cropBitmap(faceInfo.leftEyeRect, rotatedBitmap));
        array[1] = ImageCodec.encodeBase64(this.cropBitmap(faceInfo.rightEyeRect, rotatedBitmap));
        rotatedBitmap.recycle();
        return array;
    }
    
    public String encodeRawFrame() {
        return ImageCodec.encodeBase64(this.toBitmap());
    }
    
    public Bitmap toBitmap() {
        // The byte array must hold at least width*height*4 bytes in ARGB_8888 order.
        // copyPixelsFromBuffer throws if it is shorter.
        final Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(this.data));
        return bitmap;
    }
    
    String encodeScaledFrame() {
        return ImageCodec.encodeCompressed(this.rotatedBitmap(), DeviceIdentity.getEyeClosedPictureSize(), DeviceIdentity.isLooperScaleNearImage(), DeviceIdentity.getLooperScaleFarPercent());
    }
    
    public Bitmap rotatedBitmap() {
        return (this.yuv == null) ? null : YuvConverter.toBitmap(this.yuv, this.rotation);
    }
    
    String encodeThumbnail() {
        final Bitmap bitmap = this.toBitmap();
        final String f = ImageCodec.encodeResized(bitmap, 200);
        bitmap.recycle();
        return f;
    }
    
    String encodeSizedSnapshot() {
        // The target size comes from LivenessJNI.oOOO(). A value of zero turns the snapshot off
        // and yields null.
        final int size = LivenessJNI.oOOO();
        if (size == 0) {
            return null;
        }
        final Bitmap bitmap = this.toBitmap();
        final String f = ImageCodec.encodeResized(bitmap, size);
        bitmap.recycle();
        return f;
    }
    
    String encodeRiskFrame() {
        // Unlike encodeFullFrame, this goes through toRiskBitmap with a fixed size of 300, pairing
        // the far-image flag with the near percent.
        return ImageCodec.encodeCompressed(YuvConverter.toRiskBitmap(this.yuv, this.rotation), 300, DeviceIdentity.isLooperScaleFarImage(), DeviceIdentity.getLooperScaleNearPercent());
    }
    
    public String encodeCurrentFrame() {
        return ImageCodec.encodeBase64(this.rotatedBitmap());
    }
}
