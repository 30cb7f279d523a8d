/*
 * Runs whole battles through the emulator helpers to check an enemy's turn, the deaths of all
 * enemies through to the victory lines and level-up, and a fallen hero's revival offer or outright
 * defeat. Each test builds a fresh battle and stops the enemy gauges it doesn't want moving. It
 * then sets the values it needs directly and steps frames until the state under test is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The enemies' turn, their deaths and the battle's end in victory or defeat.
 */
public class EnemyTurnTest {
   @Test
   public void anEnemyOnItsTurnHurtsTheHeroThenTheGaugesRunAgain() {
      FightScene scene = Emulator.battle(1);
      EnemyActor enemy = PlayerTurnTest.enemy(0);
      // Certain hit and no critical, so the damage stays within minAtk..maxAtk.
      enemy.hitRate = 100;
      enemy.critRate = 0;
      PlayerTurnTest.stillEnemies();
      // A full counter with speed 1 lets this one enemy act within a few frames; by the time its
      // state reaches 0 the gauges have stopped.
      enemy.turnCounter = 1000;
      enemy.turnSpeed = 1;
      for (int i = 0; i < 200 && enemy.state != 0; i++) {
         Emulator.frame(scene);
      }
      assertFalse(FightScene.turnActive);
      Emulator.frame(scene);
      assertEquals("攻击", enemy.getSprite().name);
      while (enemy.state == 0) {
         Emulator.frame(scene);
      }
      int hp = FightScene.player.player.currentStats[5];
      // The hero starts this stage with 300 HP.
      assertTrue(hp <= 300 - enemy.minAtk && hp >= 300 - enemy.maxAtk);
      assertEquals("受伤", FightScene.player.getSprite().name);
      assertEquals(1, FightUI.effectList.count());
      assertTrue(FightScene.turnActive && FightScene.battleActive);
      Emulator.frames(scene, 10);
      assertEquals("stand", FightScene.player.getSprite().name);
   }

   @Test
   public void killingEveryEnemyLeadsThroughTheirDeathsToTheVictoryLines() throws Exception {
      FightScene scene = Emulator.battle(1);
      GameState state = (GameState)Emulator.field(Emulator.game, "state");
      int gold = state.gold;
      // 240 exp plus this battle's reward reaches level 3.
      state.members[0].exp = 240;
      PlayerTurnTest.stillEnemies();
      Emulator.untilMenu(scene);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      // Zeroing every enemy's hp once the attack is confirmed sends the battle through their
      // deaths to result state 8.
      for (int i = 0; i < FightUI.enemyList.count(); i++) {
         PlayerTurnTest.enemy(i).hp = 0;
      }
      for (int i = 0; i < 200 && FightScene.battleUi.state != 8; i++) {
         Emulator.frame(scene);
      }
      assertEquals(8, FightScene.battleUi.state);
      assertEquals(2, FightScene.defeatedCount);
      Emulator.frame(scene);
      String[] lines = FightScene.battleUi.battleMessages;
      assertEquals("战斗胜利", lines[0]);
      assertEquals("战斗结束", lines[lines.length - 1]);
      assertTrue(java.util.Arrays.asList(lines).contains("您以升到3级"));
      assertTrue(state.gold > gold);
      assertEquals(3, state.members[0].level);
      // One confirm per line pages through the messages. After the sleep the scene stops, with
      // frameIndex 0 for this win against 1 for a loss.
      for (int i = 0; i < lines.length; i++) {
         Emulator.press(scene, -5);
      }
      Thread.sleep(800);
      Emulator.frame(scene);
      assertFalse(FightScene.running);
      assertEquals(0, FightScene.frameIndex);
   }

   @Test
   public void aFallenHeroIsOfferedARevivalWhichFailsAndLosesTheBattle() {
      FightScene scene = Emulator.battle(1);
      PlayerTurnTest.stillEnemies();
      Emulator.frame(scene);
      // Stat 5 is HP; at 0 the hero plays 死亡 and state 7 offers a revival.
      FightScene.player.player.currentStats[5] = 0;
      Emulator.frames(scene, 2);
      assertEquals("死亡", FightScene.player.getSprite().name);
      assertEquals(7, FightScene.battleUi.state);
      assertEquals("人物死亡", FightScene.battleUi.message);
      Emulator.press(scene, -5);
      assertEquals(1, FightScene.battleUi.reviveMode);
      // The revival purchase fails in the emulator, so the next confirm ends the battle as lost.
      Emulator.press(scene, -5);
      assertEquals("购买失败", FightScene.battleUi.message);
      Emulator.press(scene, -5);
      assertFalse(FightScene.running);
      assertEquals(1, FightScene.frameIndex);
   }

   @Test
   public void whereNoRevivalIsAllowedTheBattleIsLost() {
      FightScene scene = Emulator.battle(2);
      Fighter hero = FightScene.player;
      PlayerTurnTest.stillEnemies();
      Emulator.frame(scene);
      hero.player.currentStats[5] = 0;
      Emulator.frames(scene, 2);
      // Stage 2 skips the revival offer and goes to state 15; one confirm ends the battle.
      assertEquals(15, FightScene.battleUi.state);
      Emulator.press(scene, -5);
      assertFalse(FightScene.running);
      assertEquals(20, hero.savedAction);
   }
}
