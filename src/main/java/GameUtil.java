import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Shared helpers and game-wide settings of the battle.
 */
public class GameUtil {
   public static boolean soundEnabled = false;
   /** The tutorial battle: its text comes first, and turns wait for it. */
   public static boolean battleMode;
   /** Guided menus of the tutorial battle. */
   public static boolean isDemo;
   public static String tutorialPath = "/tutorial.txt";
   /** Stages where the hero cannot be revived. */
   public static int[] noReliveStages = {3};
   /** levelThresholds[n] is the experience that takes the hero past level n. */
   public static int[] levelThresholds = {0, 100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200};
   public static int expScale = 2;
   public static int goldScale = 1;
   public static int levelHpBonus;
   public static int levelCount;
   public static String msgPrefix = "是否花费2元复活，并回满生命和CT？";
   public static String msgPrefix2 = "是否花费2元消灭场上所有敌人？";
   public static String msgSuffix = "按确定键购买，按右软键取消。";
   /** The last answer of the billing service for each purchase index: 1 paid, 0 not. */
   public static int[] purchaseStatus = new int[11];
   private static Random random = new Random();

   public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int length) {
      System.arraycopy(src, srcPos, dst, dstPos, length);
   }

   public static int clamp(int value, int min, int max) {
      return value < min ? min : (value > max ? max : value);
   }

   public static Image createImage(int w, int h) {
      return Image.createImage(w, h);
   }

   public static Image loadImage(String path) throws IOException {
      return Image.createImage(path);
   }

   /**
    * The fragment plays no sound, so there is nothing to pause.
    */
   public static void pauseSound() {
   }

   /**
    * The lines of a UTF-8 text resource, at most maxLines of them; none when it cannot be read.
    */
   public static String[] loadStrings(String path, int maxLines) {
      try {
         InputStream in = GameUtil.class.getResourceAsStream(path);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
         }
         in.close();
         String[] lines = StringUtil.split(new String(bytes.toByteArray(), "UTF-8").trim(), "\n");
         String[] result = new String[Math.min(lines.length, maxLines)];
         for (int i = 0; i < result.length; i++) {
            result[i] = lines[i].trim();
         }
         return result;
      } catch (IOException e) {
         return new String[0];
      }
   }

   /**
    * A random int from min to max, both included.
    */
   public static int randomInt(int min, int max) {
      return min + Math.abs(random.nextInt() % (max - min + 1));
   }

   public static int randomBetween(int min, int max) {
      return randomInt(min, max);
   }

   public static int digitCount(int value) {
      int count = 1;
      while ((value /= 10) != 0) {
         count++;
      }
      return count;
   }

   /**
    * The last digitCount decimal digits of the value, most significant first; the sign is dropped.
    */
   public static int[] bitIndices(int value, int digitCount) {
      int[] digits = new int[digitCount];
      value = Math.abs(value);
      for (int i = digitCount - 1; i >= 0; i--) {
         digits[i] = value % 10;
         value /= 10;
      }
      return digits;
   }

   /**
    * Sends the purchase to the billing service and keeps its answer in purchaseStatus[index].
    */
   public static boolean buyItem(String code, SmsBilling account, int index) {
      boolean paid = account.pay(code);
      purchaseStatus[index] = paid ? 1 : 0;
      return paid;
   }

   /**
    * True only for the key the billing service issued for that name.
    */
   public static boolean verify(String name, Object value) {
      return value != null && value.equals(SmsBilling.keyFor(name));
   }
}
