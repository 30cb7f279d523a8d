/*
 * Draws through an off-screen 240 by 320 buffer that paint copies to the screen, and turns key
 * events into bit masks held in static fields. keyPressed and keyReleased update heldKeys. Each
 * updateKeys call sets pressedKeys to the bits held now but not at the previous call, and
 * clearReleasedKeys later drops keys whose release was deferred. The is* queries read those masks,
 * and swapSoftKeys exchanges which soft key bit counts as left and which as back.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends FullCanvas {
   /**
    * The buffer is always 240 by 320, whatever screenWidth and screenHeight say.
    */
   public Image buffer = GameUtil.createImage(240, 320);
   public Graphics bufferGraphics = this.buffer.getGraphics();
   public static MainCanvas instance;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static Font font;
   public static int heldKeys = 0;
   public static int pressedKeys = 0;
   private static int prevHeldKeys = 0;
   private static int releasedKeys = 0;
   public static int lastKeyCode;
   public static boolean swapSoftKeys = false;

   public MainCanvas(MIDlet mid) {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.bufferGraphics.setFont(font);
      instance = this;
   }

   /**
    * Sets GameCanvas.autoBattle, pauses sound if it is on, and draws a pause screen into the
    * buffer for the next paint.
    */
   protected void hideNotify() {
      GameCanvas.autoBattle = true;
      if (GameUtil.soundEnabled) {
         GameUtil.pauseSound();
      }

      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, 240, 320);
      this.bufferGraphics.setColor(16777215);
      // Minus binds tighter than shift, so x is (240 - width) >> 1. A 60-pixel string gives 90.
      this.bufferGraphics.drawString("游戏暂停", 240 - this.bufferGraphics.getFont().stringWidth("游戏暂停") >> 1, 320 - this.bufferGraphics.getFont().getHeight() >> 1, 0);
      this.bufferGraphics.drawString("继续", 240 - this.bufferGraphics.getFont().stringWidth("继续"), 320 - this.bufferGraphics.getFont().getHeight(), 0);
   }

   protected void showNotify() {
   }

   public void repaintScreen() {
      this.repaint(0, 0, screenWidth, screenHeight);
      this.serviceRepaints();
   }

   protected void paint(Graphics g) {
      g.drawImage(this.buffer, 0, 0, 0);
   }

   public void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
      g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
   }

   public static void updateKeys() {
      // Example: prevHeldKeys 0101b with heldKeys 0111b gives pressedKeys 0010b.
      pressedKeys = ~prevHeldKeys & heldKeys;
      prevHeldKeys = heldKeys;
   }

   public static void clearReleasedKeys() {
      heldKeys &= ~releasedKeys;
      releasedKeys = 0;
   }

   protected void keyPressed(int keyCode) {
      lastKeyCode = keyCode;
      int mask = mapKeyToMask(keyCode);
      heldKeys |= mask;
   }

   /**
    * A key already seen held at the last updateKeys is cleared now. Otherwise the release is
    * deferred in releasedKeys, so a quick tap still appears held for one update, until
    * clearReleasedKeys removes it.
    */
   protected void keyReleased(int key) {
      lastKeyCode = 0;
      int mask = mapKeyToMask(key);
      if ((prevHeldKeys & mask) != 0) {
         heldKeys &= ~mask;
      } else {
         releasedKeys |= mask;
      }

   }

   public static boolean isHeld(int mask) {
      return (heldKeys & mask) != 0;
   }

   public static boolean isPressed(int mask) {
      return (pressedKeys & mask) != 0;
   }

   /**
    * 16383 sets bits 0 to 13, covering every mask mapKeyToMask produces.
    */
   public static boolean isAnyPressed() {
      return isPressed(16383);
   }

   public static boolean isUpActive() {
      return isPressed(1) || isHeld(1);
   }

   public static boolean isDownActive() {
      return isPressed(16) || isHeld(16);
   }

   public static boolean isLeftActive() {
      return isPressed(64) || isHeld(64);
   }

   public static boolean isRightActive() {
      return isPressed(4) || isHeld(4);
   }

   /**
    * Digits 2, 4, 5, 6 and 8 share bits with the negative codes grouped beside them. Unknown codes
    * give 0.
    */
   private static int mapKeyToMask(int keyCode) {
      int mask;
      switch(keyCode) {
      case -7:
         mask = 8192;
         break;
      case -6:
         mask = 4096;
         break;
      case -5:
      case KEY_NUM5:
         mask = 256;
         break;
      case -4:
      case KEY_NUM6:
         mask = 4;
         break;
      case -3:
      case KEY_NUM4:
         mask = 64;
         break;
      case -2:
      case KEY_NUM8:
         mask = 16;
         break;
      case -1:
      case KEY_NUM2:
         mask = 1;
         break;
      case KEY_POUND:
         mask = 512;
         break;
      case KEY_STAR:
         mask = 2048;
         break;
      case KEY_NUM0:
         mask = 1024;
         break;
      case KEY_NUM1:
         mask = 128;
         break;
      case KEY_NUM3:
         mask = 2;
         break;
      case KEY_NUM7:
         mask = 32;
         break;
      case KEY_NUM9:
         mask = 8;
         break;
      default:
         mask = 0;
      }

      return mask;
   }

   /**
    * Bit 8192 comes from code -7 and 4096 from -6; swapSoftKeys exchanges which of the two this
    * reports.
    */
   public static boolean isLeftSoftKeyPressed() {
      return !swapSoftKeys ? isPressed(8192) : isPressed(4096);
   }

   /**
    * The other soft key: back and cancel.
    */
   public static boolean isBackPressed() {
      return !swapSoftKeys ? isPressed(4096) : isPressed(8192);
   }

   /**
    * Select is the left soft key chosen by swapSoftKeys, or bit 256, which is code -5 or digit 5.
    */
   public static boolean isSelectPressed() {
      int s = 0;
      if (!swapSoftKeys) {
         s = 8192;
      } else {
         s = 4096;
      }

      return isPressed(s | 256);
   }
}
