import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: a MicroEmulator device without a window, the game's data loaded, and battles
 * run frame by frame the way FightScene.runLoop runs them, with keys pressed in between.
 */
public class Emulator {
   static MainMidlet midlet;
   static GameCanvas game;
   static FightScene scene;
   /** Set once a MIDlet has told the emulator it is done. */
   static volatile boolean destroyed;

   static synchronized void start() {
      if (midlet != null) {
         return;
      }
      EmulatorContext context = new EmulatorContext() {
         private DisplayComponent displayComponent = new NoUiDisplayComponent();
         private InputMethod inputMethod = new J2SEInputMethod();
         private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
         private FontManager fontManager = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            return this.displayComponent;
         }

         public InputMethod getDeviceInputMethod() {
            return this.inputMethod;
         }

         public DeviceDisplay getDeviceDisplay() {
            return this.deviceDisplay;
         }

         public FontManager getDeviceFontManager() {
            return this.fontManager;
         }

         public java.io.InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
         }

         public boolean platformRequest(String url) {
            return false;
         }
      };
      MIDletBridge.setMicroEmulator(new MicroEmulator() {
         public RecordStoreManager getRecordStoreManager() {
            return null;
         }

         public Launcher getLauncher() {
            return null;
         }

         public String getAppProperty(String key) {
            return null;
         }

         public java.io.InputStream getResourceAsStream(String name) {
            return null;
         }

         public void notifyDestroyed(MIDletContext context) {
            destroyed = true;
         }

         public void destroyMIDletContext(MIDletContext context) {
         }

         public int checkPermission(String permission) {
            return 1;
         }

         public boolean platformRequest(String url) {
            return false;
         }
      });
      J2SEDevice device = new J2SEDevice();
      device.init(context);
      DeviceFactory.setDevice(device);
      midlet = new MainMidlet();
      MIDletBridge.setCurrentMIDlet(midlet);
      game = new GameCanvas(midlet);
   }

   /**
    * Ends the battle before (as runLoop does when running is cleared), then builds stage s of the
    * shipped stage list with freshly loaded data, as GameCanvas.run does.
    */
   static FightScene battle(int s) {
      start();
      if (scene != null) {
         FightScene.running = false;
         scene.runLoop();
      }
      SmsBilling.paid = false;
      PlayerAi.state = 100;
      PlayerAi.qteTriggered = false;
      PlayerAi.counterMode = false;
      FightScene.attackPending = false;
      MainCanvas.heldKeys = 0;
      game = new GameCanvas(midlet);
      scene = game.stage(s);
      return scene;
   }

   /** Runs frames until the menu of the player's turn is up. */
   static void untilMenu(FightScene scene) {
      for (int i = 0; i < 1000 && FightScene.battleUi.state != 0; i++) {
         frame(scene);
      }
   }

   /** Runs frames until the player's action is over: the machine idle, the gauges running. */
   static void untilIdle(FightScene scene) {
      for (int i = 0; i < 1000 && !(PlayerAi.state == 100 && FightScene.turnActive); i++) {
         frame(scene);
      }
   }

   static Object field(Object owner, String name) throws Exception {
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   /** One frame of FightScene.runLoop. */
   static void frame(FightScene scene) {
      MainCanvas.updateKeys();
      scene.updateFrame();
      scene.paintFrame(FightScene.screenGraphics);
      scene.tickBattle();
      MainCanvas.clearReleasedKeys();
   }

   static void frames(FightScene scene, int n) {
      for (int i = 0; i < n; i++) {
         frame(scene);
      }
   }

   /** Presses a key for one frame, then releases it for the next. */
   static void press(FightScene scene, int keyCode) {
      MainCanvas.instance.keyPressed(keyCode);
      frame(scene);
      MainCanvas.instance.keyReleased(keyCode);
      frame(scene);
   }
}
