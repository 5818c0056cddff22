// Part of the start command's host (see AppLauncher): the device's camera. Over Robolectric's camera
// shadow it reports one front camera and, while a preview runs, hands the app's preview callback
// NV21 frames of what it sees about 15 times a second. The scene is the setting "camera.scene"
// (system property, else the CAMERA_SCENE environment variable): face (the default), dark, empty,
// or the path of a picture file.
package launcher;

import android.hardware.Camera;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
  private volatile Thread feeder;

  @Implementation
  protected static int getNumberOfCameras() {
    return 1;
  }

  @Implementation
  protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
    info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    info.orientation = 270;
  }

  @Override
  @Implementation
  protected void startPreview() {
    super.startPreview();
    Camera.Size size = getParameters().getPreviewSize();
    byte[] frame = scene(size.width, size.height);
    Thread thread = new Thread(() -> {
      while (feeder == Thread.currentThread()) {
        invokePreviewCallback(frame.clone());
        try {
          Thread.sleep(66);
        } catch (InterruptedException e) {
          return;
        }
      }
    }, "device-camera");
    feeder = thread;
    thread.start();
  }

  @Override
  @Implementation
  protected void stopPreview() {
    Thread thread = feeder;
    feeder = null;
    if (thread != null && thread != Thread.currentThread()) {
      thread.interrupt();
      try {
        thread.join(2000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    super.stopPreview();
  }

  @Override
  @Implementation
  protected void release() {
    stopPreview();
    super.release();
  }

  /** One NV21 frame of the scene (neutral colour: the chroma plane is 128). */
  static byte[] scene(int width, int height) {
    String scene = System.getProperty("camera.scene", System.getenv().getOrDefault("CAMERA_SCENE", "face"));
    BufferedImage picture = null;
    if (new File(scene).isFile()) {
      try {
        picture = ImageIO.read(new File(scene));
      } catch (Exception e) {
        throw new IllegalArgumentException("camera.scene: cannot read the picture " + scene, e);
      }
    }
    byte[] nv21 = new byte[width * height * 3 / 2];
    Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int l = luma(scene, x, y, width, height);
        if (picture != null) {
          int rgb = picture.getRGB(x * picture.getWidth() / width, y * picture.getHeight() / height);
          l = ((((rgb >> 16) & 0xFF) * 66 + ((rgb >> 8) & 0xFF) * 129 + (rgb & 0xFF) * 25 + 128) >> 8) + 16;
        }
        nv21[y * width + x] = (byte) l;
      }
    }
    return nv21;
  }

  /** A light face (with darker eyes and mouth) on a grey wall, the wall alone, or darkness. */
  private static int luma(String scene, int x, int y, int width, int height) {
    if (scene.equals("dark")) return 12;
    if (!scene.equals("face")) return 100;
    double fx = (x - width / 2.0) / (width * 0.2);
    double fy = (y - height / 2.0) / (height * 0.3);
    if (fx * fx + fy * fy > 1) return 100;
    boolean eye = Math.abs(fy + 0.3) < 0.12 && Math.abs(Math.abs(fx) - 0.4) < 0.15;
    boolean mouth = Math.abs(fy - 0.45) < 0.08 && Math.abs(fx) < 0.35;
    return eye || mouth ? 40 : 190;
  }
}
