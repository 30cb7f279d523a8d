/*
 * Starts the application by showing one SmsPackDemoForm. The constructor stores the instance that
 * shutdown later destroys.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
   static GameMidlet instance;
   SmsPackDemoForm mainScreen = new SmsPackDemoForm();

   public GameMidlet() {
      instance = this;
   }

   public void startApp() {
      Display.getDisplay(this).setCurrent(this.mainScreen);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   /**
    * Needs a constructed MIDlet. After one call instance is null, so a second call throws
    * NullPointerException.
    */
   public static void shutdown() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
