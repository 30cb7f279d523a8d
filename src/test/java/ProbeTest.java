import org.junit.Test;

public class ProbeTest {
   static void run(FightScene scene, int n) {
      int last = -1, lastUi = -1;
      for (int i = 0; i < n; i++) {
         Emulator.frame(scene);
         if (PlayerAi.state != last || FightScene.battleUi.state != lastUi) {
            System.out.println("f" + i + " ai=" + PlayerAi.state + " ui=" + FightScene.battleUi.state + " pos=" + FightScene.player.posX + " seq=" + FightScene.player.getSprite().name + " fx=" + FightScene.battleUi.toString().length() + " energy=" + FightScene.player.energy + " ct=" + FightScene.player.player.currentEnergy+ " lv=" + ((EnemyActor)FightUI.heroList.get(0)).level + "," + ((EnemyActor)FightUI.heroList.get(1)).level);
            last = PlayerAi.state; lastUi = FightScene.battleUi.state;
         }
      }
   }
   @Test
   public void probe() throws Exception {
      FightScene scene = Emulator.battle(1);
      int f = 0;
      while (FightScene.battleUi.state != 0 && f++ < 500) Emulator.frame(scene);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      System.out.println("ui=" + FightScene.battleUi.state);
      // skill 1 (melee) on enemy 0
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      // skill 2 (天火) on enemy 1
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      // skill 3 on enemy 0
      Emulator.press(scene, -2);Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      System.out.println("selected=" + FightUI.selectedSkills.size() + " " + FightUI.selectedEnemies.count() + " ui=" + FightScene.battleUi.state);
      Emulator.press(scene, -6);
      run(scene, 100);
      for (int k = 49; k <= 57; k++) MainCanvas.instance.keyPressed(k);
      Emulator.frame(scene);
      for (int k = 49; k <= 57; k++) MainCanvas.instance.keyReleased(k);
      run(scene, 200);
   }
}
