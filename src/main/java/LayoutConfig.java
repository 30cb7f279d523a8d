/**
 * Holds fixed layout numbers in public fields, with getters for width and height only.
 */
public class LayoutConfig {
   public int width = 150;
   public int height = 170;
   public int margin = 100;
   public int gap = 5;
   public int offsetX = 100;
   public int offsetY = 100;

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }
}
