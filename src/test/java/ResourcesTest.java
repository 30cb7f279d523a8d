/*
 * Loads every .ant sequence file, .bin pack and .bins image the battle uses through the project's
 * loaders and checks that each named sequence is found. check pairs one .ant file with the .bin
 * pack of the same base name and looks up every name in one of the tables at the top. Further
 * tests run battles to confirm that skill names map onto sequences and that the scripts carry
 * PlayerAi through its states, and spot-check EffectManager drawing, RectData copying and the
 * tutorial text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every resource the battle loads, through the project's own loaders, and every sequence name
 * looked up in them.
 */
public class ResourcesTest {
   /**
    * Each table lists the sequence names one file must hold: HERO for hui, SKILLS for jinengtx,
    * ENEMY for every NPC file, UI for fightUI and PLAYER_EFFECTS for playertx.
    */
   static final String[] HERO = {"stand", "虚弱", "死亡", "施法", "闪身", "QTE施法", "攻击一", "攻击二", "连环", "疾风", "受伤"};
   static final String[] SKILLS = {"stand", "天火", "地爆喷泉", "冲灵", "剑火", "连环", "疾风", "剑冢"};
   static final String[] ENEMY = {"stand", "受伤", "攻击"};
   static final String[] UI = {"时间条", "框", "界面", "技能栏", "血框", "红血条", "绿血条", "蓝血条", "箭头", "QTE", "龙",
      "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "h0", "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9",
      "miss", "暴击", "血值0", "血值1", "血值2", "血值3", "血值4", "血值5", "血值6", "血值7", "血值8", "血值9",
      "山贼", "云凌大将", "景轩", "狂化景轩", "士兵", "石灵", "野兽", "分割线", "怪物头像", "主角头像", "主角CG"};
   static final String[] PLAYER_EFFECTS = {"灵气", "漩涡", "闪身去主角", "闪身回主角", "闪身去敌人", "闪身回敌人", "打斗"};
   static final String[] NPCS = {"Npc_shanzei", "Npc_jiangjun", "Npc_jingxuan", "Npc_jingxuan01", "Npc_shibing", "Npc_shiling", "Npc_yieshou"};

   /**
    * A missing sequence fails with the file and name in the message; the .bin pack with the same
    * base name must then yield at least one image.
    */
   static void check(String file, String[] names) throws Exception {
      Animation animation = Animation.load("/" + file + ".ant");
      for (int i = 0; i < names.length; i++) {
         assertNotNull(file + ": " + names[i], animation.findSequence(names[i]));
      }
      assertTrue(AnimationTest.images("/" + file + ".bin").length > 0);
   }

   @Test
   public void everySequenceAndImagePackTheBattleLoadsIsThere() throws Exception {
      Emulator.start();
      check("hui", HERO);
      check("jinengtx", SKILLS);
      check("fightUI", UI);
      check("Die", new String[]{"die"});
      check("playertx", PLAYER_EFFECTS);
      check("glass", new String[]{"glass"});
      for (int i = 0; i < NPCS.length; i++) {
         check(NPCS[i], ENEMY);
      }
      String[] images = {"beijing", "us_53", "us_52", "us_51", "us_60", "us_02", "us_23", "us_24", "us_xuanze", "us_gongji"};
      for (int i = 0; i < images.length; i++) {
         assertNotNull(GameUtil.loadImage("/" + images[i] + ".bins"));
      }
   }

   @Test
   public void theSkillNamesLessTwoCharactersAreTheirSequences() throws Exception {
      PlayerAi ai = Emulator.battle(1).skillEffect;
      Animation hero = Animation.load("/hui.ant");
      Animation effects = Animation.load("/jinengtx.ant");
      // Index 0 is skipped; for the rest trimSuffix drops the last two characters, so 天火燎原 becomes
      // 天火 and 地爆喷泉之术 becomes 地爆喷泉, and that name must be an effect sequence.
      for (int i = 1; i < GameCanvas.skills.length; i++) {
         String name = ai.trimSuffix(GameCanvas.skills[i].name);
         assertNotNull(name, effects.findSequence(name));
         // The four magic skills play only as effects, so just the melee ones must also have a
         // hero sequence.
         boolean magic = name.equals("天火") || name.equals("地爆喷泉") || name.equals("冲灵") || name.equals("剑火");
         assertTrue(name, magic || hero.findSequence(name) != null);
      }
   }

   @Test
   public void theScriptsWalkEverySkillPathToTheEndOfTheTurn() {
      FightScene scene = Emulator.battle(0);
      // Confirms through the tutorial text, at most 20 presses, until autoFight turns on.
      for (int i = 0; i < 20 && !FightUI.autoFight; i++) {
         Emulator.press(scene, -5);
      }
      PlayerTurnTest.stillEnemies();
      // 5000 HP keeps both enemies alive through a whole round of every skill, so the turn runs to
      // its end.
      for (int i = 0; i < 2; i++) {
         PlayerTurnTest.enemy(i).hp = 5000;
         PlayerTurnTest.enemy(i).maxHp = 5000;
      }
      Emulator.untilMenu(scene);
      // Down then confirm opens the skill list.
      Emulator.press(scene, -2);
      Emulator.press(scene, -5);
      // Skill n is reached by n - 1 steps down, and two confirms pick it and its target; six
      // skills end up chosen.
      for (int skill = 1; skill < GameCanvas.skills.length; skill++) {
         for (int i = 1; i < skill; i++) {
            Emulator.press(scene, -2);
         }
         Emulator.press(scene, -5);
         Emulator.press(scene, -5);
      }
      assertEquals(6, FightUI.selectedSkills.size());
      // -6 starts the round; PlayerAi.state is then recorded every frame, for at most 1000 frames
      // or until it reaches 13.
      Emulator.press(scene, -6);
      java.util.Vector states = new java.util.Vector();
      for (int i = 0; i < 1000 && PlayerAi.state != 13; i++) {
         Emulator.frame(scene);
         states.addElement(new Integer(PlayerAi.state));
      }
      // Each of these states must appear at least once in the record, in any order.
      int[] path = {11, 10, 9, 3, 13};
      for (int i = 0; i < path.length; i++) {
         assertTrue("state " + path[i], states.contains(new Integer(path[i])));
      }
      // After the QTE digits the hero must stand back at x 150, both enemies must be hurt and the
      // menu must reopen in state 0.
      PlayerTurnTest.pressDigits(scene);
      Emulator.untilIdle(scene);
      assertEquals(150, FightScene.player.posX);
      assertEquals("stand", FightScene.player.getSprite().name);
      assertTrue(PlayerTurnTest.enemy(0).hp < 5000 && PlayerTurnTest.enemy(1).hp < 5000);
      Emulator.untilMenu(scene);
      assertEquals(0, FightScene.battleUi.state);
   }

   @Test
   public void theEffectManagerLoadsAndDrawsItsEffects() throws Exception {
      Emulator.start();
      EffectManager effects = new EffectManager();
      effects.loadAnimations();
      effects.startPlayerAnims();
      effects.startSkillAnims();
      // Effect 6 drawn at (100, 100) must colour the pixel 10 above it 0xFF4500, the colour
      // MakeResources gives 天火.
      effects.activateEffect(6, 100, 100);
      javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
      effects.drawEffects(screen.getGraphics());
      assertEquals(0xFF4500, AnimationTest.pixel(screen, 100, 90));
   }

   @Test
   public void aLoadedWeaponCopiesIntoAFreshRecord() {
      Emulator.start();
      RectData copy = new RectData();
      // entries[1] holds 玄铁剑; the fresh copy must take its name and a frameIds array of the same
      // length.
      copy.copyFrom(RectData.entries[1]);
      assertEquals("玄铁剑", copy.name);
      assertEquals(RectData.entries[1].frameIds.length, copy.frameIds.length);
   }

   @Test
   public void theTutorialTextLoads() {
      // With a limit of 200 the first line comes back whole, and a limit of 3 returns exactly
      // three lines.
      String[] lines = GameUtil.loadStrings(GameUtil.tutorialPath, 200);
      assertEquals("欢迎来到战斗教学。", lines[0]);
      assertEquals(3, GameUtil.loadStrings(GameUtil.tutorialPath, 3).length);
   }
}
