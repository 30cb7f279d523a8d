/*
 * Draws a number as a row of digit frames that float upward and then hide. Each update moves
 * offsetY up by 15 until it equals -120, then hides the display and resets offsetY to 0. Starting
 * from 0, that is eight moves, and the ninth update hides it. offsetY is compared only for
 * equality, so a start that cannot reach -120 in steps of 15 never hides. draw chooses a layout by
 * style, taking frames from FightUI.hitSprites indexed by digit value, with entries 10 and 11 used
 * for the non-digit frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberDisplay {
   public boolean visible = true;
   public int offsetY = 0;
   private int style;
   static int instanceCount = 0;
   int x;
   int y;
   int value;
   int width;

   public NumberDisplay(int width, int x, int y, int value, int style) {
      this.width = width;
      this.x = x;
      this.y = y;
      this.style = style;
      this.value = value;
   }

   /**
    * width and value keep their default of 0 with this constructor.
    */
   public NumberDisplay(int x, int y, int style) {
      this.x = x;
      this.y = y;
      this.style = style;
   }

   public void update() {
      if (this.offsetY == -120) {
         this.visible = false;
         this.offsetY = 0;
      } else {
         this.offsetY -= 15;
      }

   }

   public void draw(Graphics g, Image[] images) {
      if (this.visible) {
         int i = 0;

         int totalWidth;
         int[] valueList;
         Frame frame;
         switch(this.style) {
         case 1:
            // Digits are filled only for counts 1 to 4. For example, 1234 gives [1, 2, 3, 4]; a
            // larger count leaves every entry 0.
            i = GameUtil.digitCount(this.value);
            valueList = new int[i];
            switch(i) {
            case 1:
               valueList[0] = this.value % 10;
               break;
            case 2:
               valueList[0] = this.value / 10 % 10;
               valueList[1] = this.value % 10;
               break;
            case 3:
               valueList[0] = this.value / 100 % 10;
               valueList[1] = this.value / 10 % 10;
               valueList[2] = this.value % 10;
               break;
            case 4:
               valueList[0] = this.value / 1000;
               valueList[1] = this.value / 100 % 10;
               valueList[2] = this.value / 10 % 10;
               valueList[3] = this.value % 10;
            }

            frame = null;
            totalWidth = 0;

            for(int i1 = 0; i1 < i; ++i1) {
               totalWidth += FightUI.hitSprites[valueList[i1]].getParent().getFrame().width;
            }

            for(int i1 = 0; i1 < i; ++i1) {
               frame = FightUI.hitSprites[valueList[i1]].getParent().getFrame();
               // The row is centred on x + width / 2. With x 20, width 100 and three digits 10
               // wide: 70 - 15 = 55, so the digits go at 55, 65 and 75. Each step uses the current
               // frame's width, which matches the total only when all digits are equally wide.
               frame.draw(g, images, this.x + this.width / 2 - totalWidth / 2 + i1 * frame.width, this.y + this.offsetY, 0, 0, 240, 320, null, null);
            }
            break;
         case 2:
            i = GameUtil.digitCount(this.value);
            valueList = new int[i];
            switch(i) {
            case 1:
               valueList[0] = this.value % 10;
               break;
            case 2:
               valueList[0] = this.value / 10 % 10;
               valueList[1] = this.value % 10;
               break;
            case 3:
               valueList[0] = this.value / 100 % 10;
               valueList[1] = this.value / 10 % 10;
               valueList[2] = this.value % 10;
               break;
            case 4:
               valueList[0] = this.value / 1000;
               valueList[1] = this.value / 100 % 10;
               valueList[2] = this.value / 10 % 10;
               valueList[3] = this.value % 10;
            }

            frame = null;
            totalWidth = 0;

            for(int i2 = 0; i2 < i; ++i2) {
               frame = FightUI.hitSprites[valueList[i2]].getParent().getFrame();
               totalWidth += frame.width;
            }

            // Frame 11 follows the digits, and its width is included so the whole row is centred.
            Frame suffixFrame = FightUI.hitSprites[11].getParent().getFrame();

            for(int i1 = 0; i1 < i; ++i1) {
               frame = FightUI.hitSprites[valueList[i1]].getParent().getFrame();
               frame.draw(g, images, this.x + this.width / 2 - (suffixFrame.width + totalWidth) / 2 + i1 * frame.width, this.y + this.offsetY, 0, 0, 240, 320, null, null);
            }

            // Placed after the last digit using that digit's width. With x 0, width 100, two
            // digits 8 wide and a suffix 12 wide: start 50 - 14 = 36, digits at 36 and 44, suffix
            // at 52.
            suffixFrame.draw(g, images, this.x + this.width / 2 - (suffixFrame.width + totalWidth) / 2 + i * frame.width, this.y + this.offsetY, 0, 0, 240, 320, null, null);
            break;
         case 3:
            frame = FightUI.hitSprites[10].getParent().getFrame();
            // Style 3 ignores value and centres frame 10 alone.
            frame.draw(g, images, this.x + this.width / 2 - frame.width / 2, this.y + this.offsetY, 0, 0, 240, 320, null, null);
            break;
         // Style 4 lays out digits exactly as style 1 does.
         case 4:
            i = GameUtil.digitCount(this.value);
            valueList = new int[i];
            switch(i) {
            case 1:
               valueList[0] = this.value % 10;
               break;
            case 2:
               valueList[0] = this.value / 10 % 10;
               valueList[1] = this.value % 10;
               break;
            case 3:
               valueList[0] = this.value / 100 % 10;
               valueList[1] = this.value / 10 % 10;
               valueList[2] = this.value % 10;
               break;
            case 4:
               valueList[0] = this.value / 1000;
               valueList[1] = this.value / 100 % 10;
               valueList[2] = this.value / 10 % 10;
               valueList[3] = this.value % 10;
            }

            frame = null;
            totalWidth = 0;

            for(int i1 = 0; i1 < i; ++i1) {
               totalWidth += FightUI.hitSprites[valueList[i1]].getParent().getFrame().width;
            }

            for(int i1 = 0; i1 < i; ++i1) {
               frame = FightUI.hitSprites[valueList[i1]].getParent().getFrame();
               frame.draw(g, images, this.x + this.width / 2 - totalWidth / 2 + i1 * frame.width, this.y + this.offsetY, 0, 0, 240, 320, null, null);
            }
         }

      }
   }
}
