import org.junit.Test;

public class ProbeTest {
   static void run(FightScene scene, int n) {
      int last = -1, lastUi = -1;
      for (int i = 0; i < n; i++) {
         Emulator.frame(scene);
         if (PlayerAi.state != last || FightScene.battleUi.state != lastUi) {
            System.out.println("f" + i + " ai=" + PlayerAi.state + " ui=" + FightScene.battleUi.state + " pos=" + FightScene.player.posX + " seq=" + FightScene.player.getSprite().name + " e0=" + FightUI.heroList.count());
            last = PlayerAi.state; lastUi = FightScene.battleUi.state;
         }
      }
   }
   @Test
   public void probe() throws Exception {
      FightScene scene = Emulator.battle(1);
      int f = 0;
      while (FightScene.battleUi.state != 0 && f++ < 500) Emulator.frame(scene);
      System.out.println("menu after " + f);
      Emulator.press(scene, -5);
      System.out.println("ui=" + FightScene.battleUi.state);
      Emulator.press(scene, -5);
      System.out.println("ui=" + FightScene.battleUi.state + " ai=" + PlayerAi.state);
      run(scene, 120);
   }
}
