/**
 * A named box: the hit and attack boxes of a keyframe, and the bounds of a frame.
 */
public class Rect {
   public int x;
   public int y;
   public int width;
   public int height;
   public String name;

   public Rect(int x, int y, int width, int height, String name) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.name = name;
   }
}
