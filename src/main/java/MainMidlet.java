/*
 * MIDlet entry point: the first startApp creates the single game canvas, shows its input screen
 * and runs the canvas on a new thread, and static fields let other code reach the canvas and this
 * MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
  static GameCanvas gameCanvas;
  static MainMidlet instance;

  public MainMidlet() {
    instance = this;
  }

  protected void startApp() {
    // Keeps a resumed app from creating a second canvas and thread.
    if (gameCanvas == null) {
      gameCanvas = new GameCanvas(this);
      Display.getDisplay(this).setCurrent(GameCanvas.input);
      new Thread(gameCanvas).start();
    }
  }

  protected void pauseApp() {
    notifyPaused();
  }

  protected void destroyApp(boolean unconditional) {
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
    gameCanvas = null;
  }

  public static void showAlert(String alertMsg) {
    Alert alerter = new Alert(alertMsg);
    alerter.setString(alertMsg);
    alerter.setTimeout(Alert.FOREVER);
    // Relies on instance, which the constructor sets.
    Display.getDisplay(instance).setCurrent(alerter);
  }
}
