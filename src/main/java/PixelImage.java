import java.io.DataInputStream;
import java.io.IOException;

/**
 * A ".pix" pack entry: width and height as shorts, then width * height ARGB ints, row by row.
 */
public class PixelImage {
   public int[] pixels;
   public int width;
   public int height;

   public static PixelImage load(DataInputStream in) throws IOException {
      PixelImage image = new PixelImage();
      image.width = in.readShort();
      image.height = in.readShort();
      image.pixels = new int[image.width * image.height];
      for (int i = 0; i < image.pixels.length; i++) {
         image.pixels[i] = in.readInt();
      }
      return image;
   }

   public static PixelImage read(DataInputStream in) throws IOException {
      return load(in);
   }
}
