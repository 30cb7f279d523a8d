/*
 * Holds a fixed width and height, an image array that setFrames replaces and getFrames returns,
 * and a Scene reference returned by getParent.
 */
import javax.microedition.lcdui.Image;

public abstract class Sprite {
   private int width;
   private int height;
   private Scene parent;
   private Image[] frames;

   public Sprite(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public void setFrames(Image[] frames) {
      this.frames = frames;
   }

   public Image[] getFrames() {
      return this.frames;
   }

   public Scene getParent() {
      return this.parent;
   }
}
