/*
 * Exercises the animation engine on the shipped resources. Each test loads .ant files, finds
 * sequences by name and ticks them with update() while a listener records the order of its
 * callbacks, then checks drawing onto a 240x320 off-screen image pixel by pixel. Further cases
 * cover clipping, the refusal of bad headers, and argument splitting and arithmetic.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The animation engine: .ant sequences, .bin image packs and the callbacks that drive the battle.
 */
public class AnimationTest {
   /** Writes down every callback a sequence makes. */
   static class Recorder implements AnimationListener {
      /**
       * Each callback appends a marker, so toString shows the exact order: "enter" for onEnter,
       * "end" for updateState and the script object itself for runScript.
       */
      Vector calls = new Vector();

      public void onEnter(AnimationEvent event) {
         this.calls.addElement("enter");
      }

      public void updateState(AnimationEvent event) {
         this.calls.addElement("end");
      }

      public void runScript(Object script, Object source) {
         this.calls.addElement(script);
      }
   }

   /**
    * Decodes every pack entry into the Image at the same index, so image i comes from entry i.
    */
   static Image[] images(String pack) throws Exception {
      Image[] images = new Image[BinaryResourcePack.readCount(pack)];
      for (int i = 0; i < images.length; i++) {
         ResourceEntry entry = BinaryResourcePack.readEntry(pack, i);
         // .pix entries are raw ARGB grids, built with alpha kept; any other entry goes to
         // Image.createImage as encoded image bytes.
         if (entry.name.endsWith(".pix")) {
            PixelImage pix = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
            images[i] = Image.createRGBImage(pix.pixels, pix.width, pix.height, true);
         } else {
            images[i] = Image.createImage(entry.data, 0, entry.data.length);
         }
      }
      return images;
   }

   /**
    * Masks off alpha so colours compare as 0xRRGGBB.
    */
   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   @Test
   public void aSequencePlaysDrawsAndReportsItsStartScriptsAndEnd() throws Exception {
      Emulator.start();
      AnimationEvent strike = AnimationEvent.of(Animation.load("/hui.ant").findSequence("攻击二"));
      Recorder recorder = new Recorder();
      strike.setListener(recorder);
      // Fourteen updates carry the sequence through both script frames to its end and back into
      // its start, hence the second "enter".
      for (int i = 0; i < 14; i++) {
         strike.update();
      }
      assertEquals("[enter, enemy.beaten(受伤);, magic.ENDQTE();, end, enter]", recorder.calls.toString());

      Image screen = Image.createImage(240, 320);
      // With the anchor at (120, 200), the probe 10 pixels above must be drawn blue and the one 10
      // below must stay white, as a new mutable image starts.
      strike.draw(screen.getGraphics(), images("/hui.bin"), 120, 200, 0, 0, 240, 320, null);
      assertEquals(0x3060C0, pixel(screen, 120, 190));
      assertEquals(0xFFFFFF, pixel(screen, 120, 210));
   }

   @Test
   public void playOnceEndsOnceAndHoldsWhilePauseFreezes() throws Exception {
      Emulator.start();
      AnimationEvent die = Animation.load("/Die.ant").findSequence("die");
      Recorder recorder = new Recorder();
      die.addListener(recorder);
      die.reset();
      // play(1) plays the sequence once: fifty updates give one enter and one end with no restart,
      // and the frame left showing is 8 pixels wide.
      die.play(1);
      Frame last = null;
      for (int i = 0; i < 50; i++) {
         die.update();
         last = die.getCurrentFrame();
      }
      assertEquals("[enter, end]", recorder.calls.toString());
      assertEquals(8, last.width);

      AnimationEvent stand = AnimationEvent.of(Animation.load("/hui.ant").findSequence("stand"));
      stand.update();
      Frame held = stand.getFrame();
      // While paused, thirty updates keep the very same Frame object showing.
      stand.pause();
      for (int i = 0; i < 30; i++) {
         stand.update();
      }
      assertSame(held, stand.getSprite().getCurrentFrame());
      stand.resume();
      for (int i = 0; i < 10; i++) {
         stand.update();
      }
      assertEquals(46, stand.getParent().getFrame().getBounds().height);
   }

   @Test
   public void theClipCutsADrawnFrame() throws Exception {
      Emulator.start();
      Frame red = Animation.load("/fightUI.ant").findSequence("红血条").getSprite().getCurrentFrame();
      Image screen = Image.createImage(240, 320);
      // The clip is 50 pixels wide from x=0, so the red bar shows at x=40 while x=60 stays white.
      red.draw(screen.getGraphics(), images("/fightUI.bin"), 0, 0, 0, 0, 50, 320, null, null);
      assertEquals(0xDC143C, pixel(screen, 40, 5));
      assertEquals(0xFFFFFF, pixel(screen, 60, 5));
   }

   @Test
   public void badHeadersAreRefused() throws Exception {
      // Both readers must refuse this header, each with its own IllegalArgumentException message.
      byte[] bad = {(byte)0x88, 'B', 'I', 'N', 8, 0, 0};
      try {
         BinaryResourcePack.readCount(new ByteArrayInputStream(bad));
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("资源包数据不正确。", e.getMessage());
      }
      try {
         Animation.load(new ByteArrayInputStream(bad), null);
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("动画数据不正确。", e.getMessage());
      }
   }

   @Test
   public void scriptArgumentsAreSplitAndEvaluated() {
      assertArrayEquals(new String[]{"a", "b"}, StringUtil.split("a,b", ","));
      // Empty parentheses give no arguments at all, unlike StringUtil.split, which turns an empty
      // string into one empty part.
      assertArrayEquals(new String[]{"受伤", "2"}, FightScene.parseArgs("enemy.beaten(受伤,2)"));
      assertEquals(0, FightScene.parseArgs("magic.IfEnemy()").length);
      ExpressionEvaluator evaluator = new ExpressionEvaluator();
      // Results come back boxed as Long; surrounding spaces are ignored.
      assertEquals(4L, evaluator.evaluate("3+1"));
      assertEquals(7L, evaluator.evaluate(" 2*4-1 "));
   }
}
