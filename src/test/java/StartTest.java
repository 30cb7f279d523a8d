/*
 * Exercises the battle start and its input handling: the tutorial with its guided rounds, the
 * stage flags from battle.dat, the soft keys, the bag's lists, background tiling, a lost battle
 * ending the midlet and the pause on hideNotify. Most tests step a scene one frame or key at a
 * time through Emulator. The loss and pause tests run the real loop on a thread of their own and
 * press keys through hold, whose sleeps leave that thread time to react. guidedRound is the shared
 * step that picks all six skills on one target and attacks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: the game data, the stage list, the tutorial, the keys, the bag and the pause screen.
 */
public class StartTest {
   @Test
   public void theTutorialShowsItsTextTwoLinesAtATimeThenTheMenu() throws Exception {
      FightScene scene = Emulator.battle(0);
      // Stage 0 is the tutorial: battle and demo flags set, two enemies, and the hero's stat 5 at
      // the 300 written into battle.dat.
      assertTrue(GameUtil.battleMode && GameUtil.isDemo);
      assertEquals(2, FightUI.enemyList.count());
      assertEquals(300, FightScene.player.player.currentStats[5]);
      // After 30 frames the text index must be -1 and the UI in state 100.
      Emulator.frames(scene, 30);
      assertEquals(-1, scene.textIndex);
      assertEquals(100, FightScene.battleUi.state);
      String[] lines = GameUtil.loadStrings(GameUtil.tutorialPath, 200);
      // Confirms at most once per tutorial line, stopping as soon as autoFight turns on.
      for (int i = 0; i < lines.length && !FightUI.autoFight; i++) {
         Emulator.press(scene, -5);
      }
      assertTrue(FightUI.autoFight);
      Emulator.untilMenu(scene);
      assertEquals(0, FightScene.battleUi.state);
      // Guided menus: only the skill entry, one step down, opens.
      Emulator.press(scene, -5);
      assertEquals(0, FightScene.battleUi.state);
      // The first confirm on the top entry opens nothing; one step down and confirm must reach
      // state 1.
      Emulator.press(scene, -5);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      assertEquals(1, FightScene.battleUi.state);
      // A round with every skill on the first bandit whose QTE times out leaves the second one
      // standing; the next guided round is accepted and wins the battle.
      ((CountdownTimer)Emulator.field(FightScene.battleUi, "skillTimer")).setDuration(0L);
      // A zero skill timer lets the QTE run out at once.
      guidedRound(scene, PlayerTurnTest.enemy(0));
      Emulator.untilIdle(scene);
      assertTrue(PlayerTurnTest.enemy(1).hp > 0);
      Emulator.untilMenu(scene);
      Emulator.press(scene, -5);
      guidedRound(scene, PlayerTurnTest.enemy(1));
      // Up to 1000 frames to reach state 8; one more frame is needed before the first message
      // reads 战斗胜利.
      for (int i = 0; i < 1000 && FightScene.battleUi.state != 8; i++) {
         Emulator.frame(scene);
      }
      Emulator.frame(scene);
      assertEquals("战斗胜利", FightScene.battleUi.battleMessages[0]);
   }

   /** Chooses the six skills in the open skill list, each on the target, and attacks with F1. */
   static void guidedRound(FightScene scene, EnemyActor target) throws Exception {
      assertEquals(1, FightScene.battleUi.state);
      for (int skill = 1; skill < GameCanvas.skills.length; skill++) {
         for (int i = 1; i < skill; i++) {
            Emulator.press(scene, -2);
         }
         Emulator.press(scene, -5);
         // Moves the enemy cursor down until the private enemyIndex names the target.
         while (FightUI.enemyList.get(((Integer)Emulator.field(FightScene.battleUi, "enemyIndex")).intValue()) != target) {
            Emulator.press(scene, -2);
         }
         Emulator.press(scene, -5);
      }
      // -6 launches the round and must drop the UI to state 100.
      Emulator.press(scene, -6);
      assertEquals(100, FightScene.battleUi.state);
   }

   /** Holds a key for a few frames of the running game thread. */
   static void hold(int keyCode) throws InterruptedException {
      // Each 150 ms sleep gives the game thread time to see the key go down and then up.
      MainCanvas.instance.keyPressed(keyCode);
      Thread.sleep(150);
      MainCanvas.instance.keyReleased(keyCode);
      Thread.sleep(150);
   }

   @Test
   public void aLostBattleEndsTheMidlet() throws Exception {
      // The first battle's loop is stopped at once so that a fresh GameCanvas can run on its own
      // thread.
      Emulator.battle(1);
      FightScene.running = false;
      Emulator.scene.runLoop();
      Emulator.scene = null;
      Emulator.destroyed = false;
      GameCanvas game = new GameCanvas(Emulator.midlet);
      Thread thread = new Thread(game);
      thread.start();
      // Waits for the new thread to create the player and the UI before touching them.
      while (FightScene.player == null || FightScene.battleUi == null) {
         Thread.sleep(20);
      }
      FightUI.autoFight = true;
      // With autoFight on and the hero's stat 5 at 0, the UI must reach state 7 within 50 waits of
      // 50 ms.
      FightScene.player.player.currentStats[5] = 0;
      for (int i = 0; i < 50 && FightScene.battleUi.state != 7; i++) {
         Thread.sleep(50);
      }
      // Three confirms close the loss screen; the thread must end within 5 s, with frameIndex 1
      // and the midlet destroyed.
      for (int i = 0; i < 3; i++) {
         hold(-5);
      }
      thread.join(5000);
      assertFalse(thread.isAlive());
      assertEquals(1, FightScene.frameIndex);
      assertTrue(Emulator.destroyed);
   }

   @Test
   public void theStagesSetTheirFlags() {
      // Stage 2 is the third battle.dat entry, level 3 with fleeing forbidden, and neither battle
      // nor demo; stage 1 allows fleeing and lists two enemies.
      Emulator.battle(2);
      assertTrue(GameCanvas.fleeForbidden);
      assertFalse(GameUtil.battleMode || GameUtil.isDemo);
      assertEquals(3, FightScene.stageLevel);
      assertEquals(3, GameUtil.noReliveStages[0]);
      Emulator.battle(1);
      assertFalse(GameCanvas.fleeForbidden || GameUtil.battleMode);
      assertEquals(2, FightUI.enemyList.count());
   }

   @Test
   public void theSoftKeysAreSelectAndBack() {
      Emulator.battle(1);
      // -7 alone counts as back; -6 counts as select and left soft key but never as back.
      // updateKeys runs after every press and release, and each key is released so the static key
      // state carries into no later test.
      MainCanvas.instance.keyPressed(-7);
      MainCanvas.updateKeys();
      assertTrue(MainCanvas.isBackPressed());
      assertFalse(MainCanvas.isSelectPressed());
      MainCanvas.instance.keyReleased(-7);
      MainCanvas.updateKeys();
      MainCanvas.instance.keyPressed(-6);
      MainCanvas.updateKeys();
      assertTrue(MainCanvas.isSelectPressed() && MainCanvas.isLeftSoftKeyPressed());
      assertFalse(MainCanvas.isBackPressed());
      MainCanvas.instance.keyReleased(-6);
      MainCanvas.updateKeys();
   }

   @Test
   public void theBagCountsItemsAndDropsAnEmptyEntry() {
      GameState state = new GameState();
      // Adding an index already held adds to its count, so 4 gets 2 then 1, for 3.
      state.addItem(4, 2);
      state.addItem(7, 1);
      state.addItem(4, 1);
      state.addEquipment(1, 1);
      assertEquals("[4, 7] [3, 1]", java.util.Arrays.toString(state.bagIndexes) + " " + java.util.Arrays.toString(state.itemCounts));
      // removeItem takes one away and drops an entry that reaches zero: 7 goes and 4 falls to 2,
      // while the equipment list keeps 1.
      state.removeItem(7);
      state.removeItem(4);
      assertEquals("[4] [2] [1]", java.util.Arrays.toString(state.bagIndexes) + " " + java.util.Arrays.toString(state.itemCounts) + " " + java.util.Arrays.toString(state.equipIndexes));
   }

   @Test
   public void aNarrowBackgroundIsRepeatedAcrossTheScreen() {
      FightScene scene = Emulator.battle(1);
      // A 120-wide blank image repeated 240 / 120 = 2 times must reach x 235, which reads white.
      scene.background = javax.microedition.lcdui.Image.createImage(120, 320);
      scene.backgroundRepeats = 240 / scene.background.getWidth();
      Emulator.frame(scene);
      assertEquals(0xFFFFFF, AnimationTest.pixel(MainCanvas.instance.buffer, 235, 100));
   }

   @Test
   public void hidingPausesTheBattleUnderThePauseScreenUntilTheRightSoftKey() throws Exception {
      final FightScene scene = Emulator.battle(1);
      // Runs the real loop on its own thread, so hideNotify and showNotify arrive while it is
      // running.
      Thread loop = new Thread(new Runnable() {
         public void run() {
            scene.runLoop();
         }
      });
      loop.start();
      Thread.sleep(200);
      MainCanvas.instance.hideNotify();
      assertTrue(GameCanvas.autoBattle);
      Thread.sleep(100);
      // Counters read once the pause has begun must not move during the next 300 ms, and after
      // showNotify the pause screen paints (5, 100) black.
      int gauge = PlayerTurnTest.enemy(0).turnCounter;
      int hero = FightScene.player.turnCounter;
      Thread.sleep(300);
      MainCanvas.instance.showNotify();
      Thread.sleep(100);
      assertEquals(0, AnimationTest.pixel(MainCanvas.instance.buffer, 5, 100));
      assertEquals(gauge, PlayerTurnTest.enemy(0).turnCounter);
      assertEquals(hero, FightScene.player.turnCounter);
      // -7 ends the pause: autoBattle goes off, the beijing colour 0x2F4F2F shows again and the
      // enemy counter moves on.
      hold(-7);
      assertFalse(GameCanvas.autoBattle);
      assertEquals(0x2F4F2F, AnimationTest.pixel(MainCanvas.instance.buffer, 5, 100));
      assertTrue(PlayerTurnTest.enemy(0).turnCounter > gauge);
      // Stopping the loop and clearing Emulator.scene keeps the thread out of later tests.
      FightScene.running = false;
      loop.join(5000);
      Emulator.scene = null;
   }
}
