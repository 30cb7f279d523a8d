/*
 * Drives a level-1 battle by key presses and checks the shop, the SMS offers and the SMS pack
 * form, reading FightScene.battleUi, the game's GameState and GameUtil after each step. toQuantity
 * is the shared opening for the gold and SMS tests: it walks from the battle menu into shop mode
 * 3, the quantity choice, and each test goes on from there. Whether an SMS offer succeeds depends
 * only on the static SmsBilling.paid, which the tests set before paying.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The battle shop, the SMS offers through the billing stand-in, and the SMS pack demo form.
 */
public class PurchaseTest {
   /**
    * Fetches the game's state field through Emulator.field on every call, so each assertion sees
    * whatever GameState the game holds at that moment.
    */
   static GameState bag() throws Exception {
      return (GameState)Emulator.field(Emulator.game, "state");
   }

   /** The menu, then the shop's first item: details and buy. */
   static FightScene toQuantity() {
      FightScene scene = Emulator.battle(1);
      PlayerTurnTest.stillEnemies();
      Emulator.untilMenu(scene);
      // Three presses of -2 step down to the fourth menu entry, and opening it must leave the UI
      // in state 6.
      for (int i = 0; i < 3; i++) {
         Emulator.press(scene, -2);
      }
      Emulator.press(scene, -5);
      assertEquals(6, FightScene.battleUi.state);
      // In state 6, confirm, one step down and confirm reach shop mode 3, where the quantity is
      // chosen.
      Emulator.press(scene, -5);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      assertEquals(3, FightScene.battleUi.shopMode);
      return scene;
   }

   @Test
   public void buyingWithGoldAddsTheItemsAndTakesTheGold() throws Exception {
      FightScene scene = toQuantity();
      // One step down raises the quantity from 1 to 2, so the checks below work with 2 units.
      Emulator.press(scene, -2);
      assertEquals(2, FightScene.battleUi.buyCount);
      Emulator.press(scene, -5);
      assertEquals(7, FightScene.battleUi.shopMode);
      // The first item costs 50 in battle.dat, so 500 gold less 2 × 50 leaves 400, and the 3 held
      // become 5.
      assertEquals(500 - 2 * 50, bag().gold);
      assertEquals(3 + 2, bag().itemCounts[0]);
      Emulator.press(scene, -5);
      // -7 leaves the shop and must bring the menu back in state 0.
      Emulator.press(scene, -7);
      assertEquals(0, FightScene.battleUi.state);
      // An item not in the bag counts none, whatever the item viewed before held.
      Emulator.press(scene, -5);
      // Two steps down pick an item the bag lacks; ownedCount must read 0, not the 5 left from the
      // first item.
      Emulator.press(scene, -2);
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      assertEquals(1, FightScene.battleUi.shopMode);
      assertEquals(0, FightScene.battleUi.ownedCount);
   }

   @Test
   public void withoutEnoughGoldTheSmsOfferFailsAndReturnsToTheQuantity() throws Exception {
      FightScene scene = toQuantity();
      // At 10 gold not even one unit at 50 can be paid, so the gold purchase fails and the SMS
      // offer follows in mode 5.
      bag().gold = 10;
      Emulator.press(scene, -5);
      assertEquals("您的金钱不足", FightScene.battleUi.message);
      Emulator.press(scene, -5);
      assertEquals(5, FightScene.battleUi.shopMode);
      // With paid unset the offer fails, and purchaseStatus[1] must stay 0.
      Emulator.press(scene, -5);
      assertEquals("购买失败", FightScene.battleUi.message);
      assertEquals(0, GameUtil.purchaseStatus[1]);
      Emulator.press(scene, -5);
      assertEquals(3, FightScene.battleUi.shopMode);
      // The failed attempt leaves the gold at 10 and returns to quantity mode 3.
      assertEquals(10, bag().gold);
   }

   @Test
   public void theBuyNoticeFailsAndTheMenuComesBack() {
      FightScene scene = Emulator.battle(1);
      PlayerTurnTest.stillEnemies();
      Emulator.untilMenu(scene);
      // From the menu, -1 then confirm opens the buy notice in state 11.
      Emulator.press(scene, -1);
      Emulator.press(scene, -5);
      assertEquals(11, FightScene.battleUi.state);
      Emulator.press(scene, -5);
      assertEquals("购买失败", FightScene.battleUi.message);
      Emulator.press(scene, -5);
      assertEquals(0, FightScene.battleUi.state);
      // verify must answer false both for two equal strings and for a null second value.
      assertFalse(GameUtil.verify("云天", "云天") || GameUtil.verify("云天", null));
   }

   @Test
   public void aPaidBuyNoticeFlashesAndDefeatsEveryEnemy() {
      FightScene scene = Emulator.battle(1);
      PlayerTurnTest.stillEnemies();
      Emulator.untilMenu(scene);
      // The static paid flag makes the notice succeed; chooseAction(5) opens it directly and one
      // frame lets it show.
      SmsBilling.paid = true;
      FightScene.battleUi.chooseAction(5);
      Emulator.frame(scene);
      Emulator.press(scene, -5);
      assertEquals("购买成功", FightScene.battleUi.message);
      Emulator.press(scene, -5);
      assertEquals(12, FightScene.battleUi.state);
      // Runs at most 200 frames from the flash of state 12 until state 8, by which both enemies
      // must be at 0 HP.
      for (int i = 0; i < 200 && FightScene.battleUi.state != 8; i++) {
         Emulator.frame(scene);
      }
      assertEquals(0, PlayerTurnTest.enemy(0).hp + PlayerTurnTest.enemy(1).hp);
      assertEquals(8, FightScene.battleUi.state);
   }

   @Test
   public void theDemoFormShowsTheAnswerAndExitEndsTheMidlet() throws Exception {
      Emulator.start();
      // The flag is cleared first so that only the exit command below can set it; new GameMidlet
      // fills GameMidlet.instance, which exit must clear.
      Emulator.destroyed = false;
      new GameMidlet();
      SmsBilling.paid = false;
      SmsPackDemoForm form = new SmsPackDemoForm();
      form.commandAction(new Command("购买", Command.OK, 1), form);
      assertEquals("购买失败", ((StringItem)form.get(1)).getText());
      // The form's own exit command is fetched by reflection, since the form reacts to that
      // object.
      form.commandAction((Command)Emulator.field(form, "exit"), form);
      assertNull(GameMidlet.instance);
      assertTrue(Emulator.destroyed);
   }
}
