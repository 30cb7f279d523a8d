import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One drawable frame of an .ant file. regions is the file-wide table {image, x, y, width, height};
 * pieces are this frame's placed regions {region, x, y, transform}, relative to the draw point.
 */
public class Frame {
   private final int[][] regions;
   private final int[][] pieces;
   public int width;
   public int height;
   public int offsetY;
   private int offsetX;

   public Frame(int[][] regions, int[][] pieces) {
      this.regions = regions;
      this.pieces = pieces;
      int right = 0;
      int bottom = 0;
      for (int i = 0; i < pieces.length; i++) {
         int[] region = regions[pieces[i][0]];
         int left = pieces[i][1];
         int top = pieces[i][2];
         if (i == 0 || left < this.offsetX) {
            this.offsetX = left;
         }
         if (i == 0 || top < this.offsetY) {
            this.offsetY = top;
         }
         if (i == 0 || left + region[3] > right) {
            right = left + region[3];
         }
         if (i == 0 || top + region[4] > bottom) {
            bottom = top + region[4];
         }
      }
      this.width = right - this.offsetX;
      this.height = bottom - this.offsetY;
   }

   public Rect getBounds() {
      return new Rect(this.offsetX, this.offsetY, this.width, this.height, null);
   }

   /**
    * Draws every piece at (x, y) inside the clip rectangle, then gives the caller its clip back.
    * Pieces whose image is missing are skipped.
    */
   public void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipW, int clipH, int[] palette, StringResolver resolver) {
      int oldX = g.getClipX();
      int oldY = g.getClipY();
      int oldW = g.getClipWidth();
      int oldH = g.getClipHeight();
      g.setClip(clipX, clipY, clipW, clipH);
      for (int i = 0; i < this.pieces.length; i++) {
         int[] region = this.regions[this.pieces[i][0]];
         Image image = images == null ? null : images[region[0]];
         if (image != null) {
            g.drawRegion(image, region[1], region[2], region[3], region[4], this.pieces[i][3], x + this.pieces[i][1], y + this.pieces[i][2], Graphics.TOP | Graphics.LEFT);
         }
      }
      g.setClip(oldX, oldY, oldW, oldH);
   }
}
