// Stand-in for the CDN that serves the images of MoEngage in-app campaigns: draws the image the
// path asks for, /images/{width}x{height}/{rrggbb}.{png|gif}, a plain rectangle of that colour.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class InAppMediaServer extends LocalServer {
  private static final Pattern IMAGE = Pattern.compile("/images/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.(png|gif)");

  @Override
  protected Response handle(Request request) throws Exception {
    Matcher m = IMAGE.matcher(request.path);
    if (!"GET".equals(request.method) || !m.matches()) return null;
    BufferedImage image = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
        "gif".equals(m.group(4)) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    int rgb = 0xFF000000 | Integer.parseInt(m.group(3), 16);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, m.group(4), out);
    return new Response(200, "image/" + m.group(4), out.toByteArray());
  }
}
