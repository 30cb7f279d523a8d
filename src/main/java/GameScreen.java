public class GameScreen extends PlayerAi {
   private static final String[] EMPTY_NAMES = new String[0];
   public static GameScreen latest;
   public int cursorX;
   public int cursorY;

   /**
    * Stores itself in latest, so the most recently built screen wins.
    */
   public GameScreen(Animation animation, FightScene scene) {
      super(animation, scene);
      latest = this;
   }

   public void setCursor(int x1, int y1) {
      this.cursorX = x1;
      this.cursorY = y1;
   }

   /**
    * Does nothing in this class.
    */
   public void cleanup() {
   }
}
