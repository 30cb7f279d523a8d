/*
 * Drives the player's side of a battle through the emulator with key codes. -5 confirms, -2 moves
 * the menu selection, -6 starts the chosen skills and -7 goes back, while 49 to 57 are the digit
 * keys 1 to 9 that answer a QTE. Each test builds stage 1 or 2 afresh and usually stops the enemy
 * gauges. It pins hit and critical rates so rolls don't decide the outcome, then checks positions,
 * HP, CT, energy and the battle UI state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The player's turn: the normal attack, skills and their CT, the QTE, items and fleeing.
 */
public class PlayerTurnTest {
   /**
    * The cast expects every entry of FightUI.enemyList to be an EnemyActor.
    */
   static EnemyActor enemy(int i) {
      return (EnemyActor)FightUI.enemyList.get(i);
   }

   /** Keeps the enemies' gauges from filling, so only the player acts. */
   static void stillEnemies() {
      for (int i = 0; i < FightUI.enemyList.count(); i++) {
         enemy(i).turnSpeed = 0;
      }
   }

   /**
    * Holds all nine digit keys for one frame and releases them the next, so whichever digit the
    * QTE asks for is among those pressed.
    */
   static void pressDigits(FightScene scene) {
      for (int k = 49; k <= 57; k++) {
         MainCanvas.instance.keyPressed(k);
      }
      Emulator.frame(scene);
      for (int k = 49; k <= 57; k++) {
         MainCanvas.instance.keyReleased(k);
      }
      Emulator.frame(scene);
   }

   @Test
   public void theNormalAttackStrikesTheEnemyAndComesHome() {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      // critRate 0 keeps the blow from opening a QTE. The first confirm picks the attack (state 3)
      // and the second picks the target.
      FightScene.player.critRate = 0;
      Emulator.untilMenu(scene);
      Emulator.press(scene, -5);
      assertEquals(3, FightScene.battleUi.state);
      Emulator.press(scene, -5);
      EnemyActor target = (EnemyActor)FightUI.selectedEnemies.get(0);
      int x = 0;
      // The hero runs in until it stands 50 pixels right of the target. After the hit shows its
      // one damage effect, it returns to x=150 and stand.
      for (int i = 0; i < 40 && x == 0; i++) {
         Emulator.frame(scene);
         x = FightScene.player.posX == target.posX + 50 ? 1 : 0;
      }
      assertEquals(1, x);
      boolean shown = false;
      for (int i = 0; i < 100 && PlayerAi.state != 100; i++) {
         Emulator.frame(scene);
         shown |= FightUI.effectList.count() == 1;
      }
      assertTrue(shown);
      assertEquals(150, FightScene.player.posX);
      assertEquals("stand", FightScene.player.getSprite().name);
      assertTrue(FightScene.battleActive);
      Emulator.untilMenu(scene);
      assertEquals(0, FightScene.battleUi.state);
   }

   @Test
   public void aCriticalBlowBringsAQteWhoseKeyStrikesAgain() {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      // critRate 100 forces a critical, and hitRate 1000 makes a hit all but certain.
      FightScene.player.critRate = 100;
      FightScene.player.hitRate = 1000;
      // A roll of 0 misses; the next turn tries again.
      for (int turn = 0; turn < 3 && !PlayerAi.qteTriggered; turn++) {
         Emulator.untilMenu(scene);
         Emulator.press(scene, -5);
         Emulator.press(scene, -5);
         // Frames run until either the QTE fires or the action ends without it.
         for (int i = 0; i < 100 && !PlayerAi.qteTriggered && PlayerAi.state != 100; i++) {
            Emulator.frame(scene);
         }
      }
      Emulator.frame(scene);
      // One more frame turns on QTE targeting. The digits answer it, and the hero plays 攻击二 at
      // PlayerAi state 14; the extra strike must lower the target's hp before the hero returns to
      // 150.
      assertTrue(FightScene.battleUi.targeting);
      EnemyActor target = (EnemyActor)FightUI.selectedEnemies.get(0);
      int hp = target.hp;
      pressDigits(scene);
      assertEquals("攻击二", FightScene.player.getSprite().name);
      assertEquals(14, PlayerAi.state);
      Emulator.untilIdle(scene);
      assertTrue(target.hp < hp);
      assertEquals(150, FightScene.player.posX);
   }

   @Test
   public void chosenSkillsCostCtPlayInOrderAndDamageTheirTargets() {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      Emulator.untilMenu(scene);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      assertEquals(1, FightScene.battleUi.state);
      // 天火燎原 (power 30) on the second enemy, then 连环斩击 (power 10) on the first.
      Emulator.press(scene, -2);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      // Two skills are chosen, each with its own target.
      assertEquals(2, FightUI.selectedSkills.size());
      EnemyActor magicTarget = (EnemyActor)FightUI.selectedEnemies.get(0);
      assertTrue(magicTarget != FightUI.selectedEnemies.get(1));
      // The two skill costs, 15 and 5, come off the 300 CT at selection time, before anything is
      // played.
      assertEquals(300 - 15 - 5, FightScene.player.player.currentEnergy);
      int[] hps = {enemy(0).hp, enemy(1).hp};
      int magicHp = magicTarget.hp;
      // Certain hit and no critical, so the bounds below read as an attack roll of 25 to 40 plus
      // the power 30, less the target's defense.
      FightScene.player.hitRate = 1000;
      FightScene.player.critRate = 0;
      Emulator.press(scene, -6);
      Emulator.untilIdle(scene);
      assertTrue(enemy(0).hp < hps[0] && enemy(1).hp < hps[1]);
      int damage = magicHp - magicTarget.hp;
      assertTrue("" + damage, damage >= 25 + 30 - magicTarget.defense && damage <= 40 + 30 - magicTarget.defense);
      // Energy is a gauge apart from CT. It starts at 50, loses 15 and 5 to the skills and gains
      // 25 and 20 during the action, ending at 75.
      assertEquals(50 - 15 - 5 + 25 + 20, FightScene.player.energy);
      assertEquals(150, FightScene.player.posX);
   }

   @Test
   public void backGivesTheCtBackAndAnUncoveredSkillAsksForCt() {
      FightScene scene = Emulator.battle(1);
      Emulator.untilMenu(scene);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      assertEquals(295, FightScene.player.player.currentEnergy);
      // Going back undoes the selection: the 5 CT returns, the skill list empties and the menu is
      // back at state 0.
      Emulator.press(scene, -7);
      assertEquals(300, FightScene.player.player.currentEnergy);
      assertEquals(0, FightUI.selectedSkills.size());
      assertEquals(0, FightScene.battleUi.state);
      // With only 4 CT the 5-CT skill can't be paid, so choosing it sets needMoreCt and stays in
      // skill state 1.
      FightScene.player.player.currentEnergy = 4;
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      assertTrue(FightScene.battleUi.needMoreCt);
      assertEquals(1, FightScene.battleUi.state);
   }

   @Test
   public void fullEnergyBringsAQteWhoseKeyStrikesEveryEnemy() {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      Emulator.untilMenu(scene);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      // 天火燎原 (power 30): the QTE strikes with the power of the last skill used.
      Emulator.press(scene, -2);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      // Full energy makes the action end in the QTE at PlayerAi state 13. Answering it drains
      // energy to 0 and strikes both enemies with power 30.
      FightScene.player.energy = 100;
      FightScene.player.critRate = 0;
      Emulator.press(scene, -6);
      for (int i = 0; i < 200 && PlayerAi.state != 13; i++) {
         Emulator.frame(scene);
      }
      Emulator.frame(scene);
      assertTrue(FightScene.battleUi.targeting);
      int[] hps = {enemy(0).hp, enemy(1).hp};
      pressDigits(scene);
      assertEquals(0, FightScene.player.energy);
      Emulator.untilIdle(scene);
      for (int i = 0; i < 2; i++) {
         int damage = hps[i] - enemy(i).hp;
         assertTrue("" + damage, damage >= 25 + 30 - enemy(i).defense && damage <= 40 + 30 - enemy(i).defense);
      }
      assertFalse(FightScene.battleUi.targeting);
      assertEquals(150, FightScene.player.posX);
   }

   @Test
   public void theQteTimeoutEndsItWithoutAStrike() throws Exception {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      Emulator.untilMenu(scene);
      FightScene.player.energy = 100;
      // A skill and target are put in place by hand rather than through the menu. With
      // skillTimer's duration 0, the QTE times out at once, and the two states are set so the
      // action runs.
      FightUI.selectedSkills.add(1);
      FightUI.selectedEnemies.add(enemy(0));
      ((CountdownTimer)Emulator.field(FightScene.battleUi, "skillTimer")).setDuration(0L);
      PlayerAi.state = 0;
      FightScene.battleUi.state = 100;
      for (int i = 0; i < 200 && PlayerAi.state != 13; i++) {
         Emulator.frame(scene);
      }
      // With no answer given, the second enemy's hp must stay the same while energy still drops to
      // 0.
      int hp = enemy(1).hp;
      Emulator.untilIdle(scene);
      assertEquals(0, FightScene.player.energy);
      assertEquals(hp, enemy(1).hp);
      assertFalse(FightScene.battleUi.targeting);
   }

   @Test
   public void anItemHealsShowsTheAmountAndLowersItsCount() throws Exception {
      FightScene scene = Emulator.battle(1);
      Emulator.untilMenu(scene);
      // From 100 HP, 20 percent of the 300 maximum (60) plus a flat 30 gives 190. lastHealAmount
      // records the 90 healed, and the item count drops to 2.
      FightScene.player.player.currentStats[5] = 100;
      Emulator.press(scene, -2);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      assertEquals(5, FightScene.battleUi.state);
      Emulator.press(scene, -5);
      assertEquals(100 + 300 * 20 / 100 + 30, FightScene.player.player.currentStats[5]);
      assertEquals(90, CombatUnit.lastHealAmount);
      assertEquals(1, FightUI.effectList.count());
      assertEquals(2, ((GameState)Emulator.field(Emulator.game, "state")).itemCounts[0]);
      // Three confirms step past the heal display until the menu is back at state 0.
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      Emulator.press(scene, -5);
      assertEquals(0, FightScene.battleUi.state);
   }

   @Test
   public void onlyBattleItemsAreListedEachWithItsOwnCount() {
      FightScene scene = Emulator.battle(1);
      stillEnemies();
      Emulator.untilMenu(scene);
      FightScene.player.player.currentStats[5] = 100;
      // Item 0 becomes category 1, so it is no longer usable in battle and must be left out of the
      // list.
      MapObjectData.objects[0].category = 1;
      Emulator.press(scene, -2);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      // The stub Graphics collects every drawn string, so the check can see which item names and
      // counts were drawn.
      final StringBuffer drawn = new StringBuffer();
      FightScene.battleUi.drawItemList(new Graphics() {
         public void drawString(String text, int x, int y, int anchor) {
            drawn.append(text).append(' ');
         }

         public void drawImage(Image image, int x, int y, int anchor) {
         }

         public void drawRect(int x, int y, int width, int height) {
         }

         public void fillRect(int x, int y, int width, int height) {
         }

         public void setClip(int x, int y, int width, int height) {
         }

         public void setColor(int rgb) {
         }

         public Font getFont() {
            return null;
         }

         public void setFont(Font font) {
         }
      });
      assertTrue(drawn.toString(), drawn.toString().indexOf("回春散 1个") >= 0 && drawn.toString().indexOf("金创药") < 0);
      Emulator.press(scene, -5);
      assertEquals(0, FightScene.battleUi.state);
   }

   @Test
   public void fleeingEndsTheBattleOrPassesTheTurnUnlessForbidden() {
      for (int stage = 1; stage <= 2; stage++) {
         boolean[] seen = new boolean[2];
         while (!seen[0] || !seen[1]) {
            FightScene scene = Emulator.battle(stage);
            stillEnemies();
            Emulator.untilMenu(scene);
            // Action 4 is fleeing, which leaves state 13 or 14. The loop rebuilds the battle until
            // both outcomes have been seen on the stage.
            FightScene.battleUi.chooseAction(4);
            int result = FightScene.battleUi.state;
            seen[result - 13] = true;
            Emulator.press(scene, -5);
            // Where the stage forbids fleeing, the confirm only returns to the menu. Otherwise 13
            // ends the battle, and 14 hands the turn back to the running gauges.
            if (GameCanvas.fleeForbidden) {
               assertEquals(0, FightScene.battleUi.state);
            } else if (result == 13) {
               assertFalse(FightScene.running);
            } else {
               Emulator.untilIdle(scene);
               assertTrue(FightScene.running && FightScene.turnActive);
            }
         }
      }
   }
}
