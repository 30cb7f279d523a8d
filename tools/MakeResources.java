/*
 * Generates every resource file the battle loads into the folder given as the first argument. main
 * sets the static dir shared by all writers, then each builder fills a Pack with box images,
 * frames and keyframed sequences and calls write, which emits the .ant description and a .bin
 * image pack under one base name. images writes standalone PNGs, and data assembles battle.dat
 * field by field in the order the game reads it, so any change to a reader needs the same change
 * here. Every image is a flat box with a darker rim.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder given (src/main/resources by default): the .ant
 * sequences with their scripts, the .bin image packs, the .bins images and battle.dat. All art is
 * flat placeholder boxes, one colour per actor or UI part.
 *
 * Run from the project root: java tools/MakeResources.java src/main/resources
 */
public class MakeResources {
   /** A keyframe held this long never ends, so it sends no end of pass. */
   static final int HOLD = 1000000;
   /**
    * Output folder, set once by main and read by Pack.write, images and data, so no writer may run
    * before main sets it.
    */
   static File dir;

   public static void main(String[] args) throws IOException {
      // mkdirs creates the folder and any missing parents; existing files of the same names are
      // overwritten.
      dir = new File(args.length > 0 ? args[0] : "src/main/resources");
      dir.mkdirs();
      hero();
      skills();
      die();
      String[] npcs = {"Npc_shanzei", "Npc_jiangjun", "Npc_jingxuan", "Npc_jingxuan01", "Npc_shibing", "Npc_shiling", "Npc_yieshou"};
      for (int i = 0; i < npcs.length; i++) {
         // Enemy i gets colour i and a box 28 + 2i wide and 36 + 3i high, so the first NPC is 28 ×
         // 36 and the seventh 40 × 54.
         enemy(npcs[i], ENEMY_COLORS[i], 28 + i * 2, 36 + i * 3);
      }
      fightUi();
      playerEffects();
      glass();
      images();
      data();
   }

   /**
    * One colour per NPC, in npcs order; fightUi gives the enemy name bars the same colours, so
    * both lists must stay aligned.
    */
   static final int[] ENEMY_COLORS = {0x8B4513, 0x800000, 0x2E8B57, 0x006400, 0x708090, 0x696969, 0xA0522D};

   /** The hero: scripts move PlayerAi through its states (see PlayerAi.tickState and runScript). */
   static void hero() throws IOException {
      Pack p = new Pack(false);
      int c = 0x3060C0;
      // Each actor call adds one box and one frame and returns the frame index that seq takes.
      int stand = p.actor(24, 48, c), stand2 = p.actor(24, 46, c), weak = p.actor(24, 40, c), weak2 = p.actor(24, 38, c);
      int fall = p.actor(40, 20, c), dead = p.actor(48, 10, c), flash = p.actor(12, 48, c), flash2 = p.actor(6, 48, c);
      int cast = p.actor(28, 52, c), cast2 = p.actor(32, 56, c), strike = p.actor(36, 48, c), strike2 = p.actor(46, 48, c);
      int hurt = p.actor(28, 44, c);
      p.seq("stand", stand, 10, null, stand2, 10, null);
      p.seq("虚弱", weak, 10, null, weak2, 10, null);
      // The fallen frame is held for HOLD, so the body stays down and the sequence never ends.
      p.seq("死亡", fall, 6, null, dead, HOLD, null);
      p.seq("闪身", flash, 3, null, flash2, 3, null);
      // Holds the cast (state 2 strikes) until the effect's magic.SkyFire lets it finish.
      p.seq("施法", cast, 6, "player.start(2);", cast2, 6, null, cast, 6, null);
      p.seq("QTE施法", cast2, 6, null, cast, 6, null);
      // 攻击一 and 攻击二 differ only in the last keyframe, where 攻击二 adds magic.ENDQTE().
      p.seq("攻击一", strike, 4, null, strike2, 4, "enemy.beaten(受伤);", strike, 4, null);
      p.seq("攻击二", strike, 4, null, strike2, 4, "enemy.beaten(受伤);", strike, 4, "magic.ENDQTE();");
      // The melee skills 连环斩击 and 疾风突刺.
      p.seq("连环", strike, 4, null, strike2, 4, "enemy.beaten(受伤);", strike, 4, null, strike2, 4, "magic.IfEnemy();");
      p.seq("疾风", flash, 3, null, strike2, 5, "enemy.beaten(受伤);", strike, 5, "magic.IfEnemy();");
      // The last keyframe lasts one tick only to carry its script.
      p.seq("受伤", hurt, 6, null, stand, 1, "enemy.shanghai(stand);");
      p.write("hui");
   }

   /** Skill effects, drawn over the target; each ends in a blank held frame. */
   static void skills() throws IOException {
      Pack p = new Pack(false);
      // A frame with no pieces draws nothing; each effect rests on it once finished.
      int blank = p.frame();
      p.seq("stand", blank, HOLD, null);
      String[] magic = {"天火", "地爆喷泉", "冲灵", "剑火"};
      int[] colors = {0xFF4500, 0x8B5A2B, 0x00CED1, 0xFF8C00};
      for (int i = 0; i < magic.length; i++) {
         int a = p.actor(40, 60, colors[i]), b = p.actor(50, 70, colors[i]);
         // Only 天火 and 地爆喷泉, the first two, switch screen shake on around the hit and off after
         // it.
         boolean shake = i < 2;
         // Each magic effect hits on its second keyframe and calls magic.IfEnemy and magic.SkyFire
         // on its third.
         p.seq(magic[i], a, 4, shake ? "player.openzhendong();" : null, b, 4, "magic.magicbeaten(受伤);",
            a, 4, (shake ? "player.closezhendong();" : "") + "magic.IfEnemy();magic.SkyFire();", blank, HOLD, null);
      }
      int cut = p.actor(30, 40, 0xE0E0E0), cut2 = p.actor(40, 30, 0xE0E0E0);
      p.seq("连环", cut, 3, null, cut2, 3, null, blank, HOLD, null);
      int gust = p.actor(20, 44, 0x98FB98);
      p.seq("疾风", gust, 4, null, blank, HOLD, null);
      // 剑冢 places its boxes with frame instead of actor; the offsets (-100, -50) and (-110, -60)
      // are half of 200 × 100 and 220 × 120, which centres each box on the draw point.
      int sword = p.box(200, 100, 0xB0C4DE), sword2 = p.box(220, 120, 0xB0C4DE);
      int swords = p.frame(sword, -100, -50), swords2 = p.frame(sword2, -110, -60);
      p.seq("剑冢", swords, 4, null, swords2, 4, "magic.magicQteBeaten(受伤);", swords, 4, "magic.ENDQTE();", blank, HOLD, null);
      p.write("jinengtx");
   }

   static void die() throws IOException {
      // The only pack built with pix set, so its images go out as .pix data instead of PNG.
      Pack p = new Pack(true);
      int c = 0x9400D3;
      // Four shrinking boxes at 3 ticks each; with no HOLD frame the sequence runs to its end.
      p.seq("die", p.actor(30, 40, c), 3, null, p.actor(24, 30, c), 3, null, p.actor(16, 18, c), 3, null, p.actor(8, 8, c), 3, null);
      p.write("Die");
   }

   static void enemy(String name, int c, int w, int h) throws IOException {
      Pack p = new Pack(false);
      // The hurt box is 4 wider and 4 shorter, and the two strike boxes are 6 and 14 wider than
      // the standing one.
      int stand = p.actor(w, h, c), hurt = p.actor(w + 4, h - 4, c), strike = p.actor(w + 6, h, c), strike2 = p.actor(w + 14, h, c);
      p.seq("stand", stand, HOLD, null);
      p.seq("受伤", hurt, 6, null, stand, HOLD, null);
      // 受伤 and 攻击 both end on the stand frame held for HOLD.
      p.seq("攻击", strike, 4, null, strike2, 4, null, strike, 4, null, stand, HOLD, null);
      p.write(name);
   }

   static void fightUi() throws IOException {
      Pack p = new Pack(false);
      p.seq("时间条", p.ui(200, 8, 0x808080), HOLD, null);
      int cursor = p.box(14, 14, 0xFFFF00), cursor2 = p.box(10, 10, 0xFFFF00);
      // The cursor switches between two boxes every 6 ticks, placed to the left of the draw point.
      p.seq("框", p.frame(cursor, -18, 2), 6, null, p.frame(cursor2, -16, 4), 6, null);
      // Screen positions of the six menu entries; subtracting 120 and 150 makes them offsets, so
      // the first lands at (-13, -100) and drawing the frame at (120, 150) puts each back in
      // place.
      int[][] bars = {{107, 50}, {93, 81}, {91, 112}, {92, 140}, {97, 175}, {115, 202}};
      int entry = p.box(56, 22, 0xD2B48C);
      int[] menu = new int[bars.length * 3];
      for (int i = 0; i < bars.length; i++) {
         menu[i * 3] = entry;
         menu[i * 3 + 1] = bars[i][0] - 120;
         menu[i * 3 + 2] = bars[i][1] - 150;
      }
      p.seq("界面", p.frame(menu), HOLD, null);
      p.seq("技能栏", p.ui(200, 20, 0x556B2F), HOLD, null);
      p.seq("血框", p.ui(100, 10, 0x202020), HOLD, null);
      p.seq("红血条", p.ui(100, 10, 0xDC143C), HOLD, null);
      p.seq("绿血条", p.ui(100, 10, 0x32CD32), HOLD, null);
      p.seq("蓝血条", p.ui(100, 10, 0x1E90FF), HOLD, null);
      p.seq("箭头", p.ui(10, 10, 0xFFD700), HOLD, null);
      p.seq("QTE", p.ui(80, 40, 0xFF69B4), 8, null, p.ui(84, 44, 0xFF69B4), 8, null);
      p.seq("龙", p.ui(240, 56, 0x8B7500), HOLD, null);
      // The QTE digits: digit n is n white bars, so the key asked for can be read.
      int bar = p.box(2, 16, 0xFFFFFF);
      for (int i = 0; i < 10; i++) {
         // Digit i gets i bars 4 pixels apart with y 0; digit 0 gets an empty array, which is a
         // blank frame.
         int[] tally = new int[i * 3];
         for (int j = 0; j < i; j++) {
            tally[j * 3] = bar;
            tally[j * 3 + 1] = j * 4;
         }
         p.seq("" + i, p.frame(tally), HOLD, null);
      }
      // The ten h digits share one frame and so do the ten 血值 digits, so they differ only by name.
      int hit = p.ui(10, 14, 0xFFFAF0);
      for (int i = 0; i < 10; i++) {
         p.seq("h" + i, hit, HOLD, null);
      }
      p.seq("miss", p.ui(28, 14, 0xC0C0C0), HOLD, null);
      p.seq("暴击", p.ui(24, 14, 0xFF0000), HOLD, null);
      int hp = p.ui(6, 8, 0xF5F5DC);
      for (int i = 0; i < 10; i++) {
         p.seq("血值" + i, hp, HOLD, null);
      }
      // Same order as ENEMY_COLORS, so each name bar takes its NPC's colour.
      String[] names = {"山贼", "云凌大将", "景轩", "狂化景轩", "士兵", "石灵", "野兽"};
      for (int i = 0; i < names.length; i++) {
         p.seq(names[i], p.ui(50, 10, ENEMY_COLORS[i]), HOLD, null);
      }
      p.seq("分割线", p.ui(6, 8, 0xF5F5DC), HOLD, null);
      p.seq("怪物头像", p.ui(10, 10, 0xB22222), HOLD, null);
      p.seq("主角头像", p.ui(10, 10, 0x3060C0), HOLD, null);
      p.seq("主角CG", p.ui(48, 56, 0x3060C0), HOLD, null);
      p.write("fightUI");
   }

   /** EffectManager's effects. */
   static void playerEffects() throws IOException {
      Pack p = new Pack(false);
      String[] names = {"灵气", "漩涡", "闪身去主角", "闪身回主角", "闪身去敌人", "闪身回敌人", "打斗"};
      for (int i = 0; i < names.length; i++) {
         // The colour steps by 0x101000, carrying between channels: the seventh, i = 6, is
         // 0x40E0D0 + 0x606000 = 0xA140D0.
         int c = 0x40E0D0 + i * 0x101000;
         p.seq(names[i], p.actor(30, 30, c), 4, null, p.actor(36, 36, c), 4, null);
      }
      p.write("playertx");
   }

   static void glass() throws IOException {
      Pack p = new Pack(false);
      p.seq("glass", p.ui(60, 60, 0xADD8E6), 4, null, p.ui(64, 64, 0xADD8E6), 4, null);
      p.write("glass");
   }

   /** The plain images (.bins are PNG files). */
   static void images() throws IOException {
      // Each row is base name, width, height and colour; beijing covers the full 240 × 320 screen
      // in 0x2F4F2F.
      Object[][] images = {{"beijing", 240, 320, 0x2F4F2F}, {"us_53", 12, 12, 0xFFFFFF}, {"us_52", 12, 12, 0xFFFFFF},
         {"us_51", 8, 12, 0xFFFF00}, {"us_60", 8, 12, 0xFFFF00}, {"us_02", 150, 160, 0xF5DEB3}, {"us_23", 12, 8, 0xFF0000},
         {"us_24", 12, 12, 0xFFD700}, {"us_xuanze", 80, 16, 0xCD853F}, {"us_gongji", 40, 16, 0xCD5C5C}};
      for (int i = 0; i < images.length; i++) {
         FileOutputStream out = new FileOutputStream(new File(dir, images[i][0] + ".bins"));
         out.write(png((Integer)images[i][1], (Integer)images[i][2], (Integer)images[i][3]));
         out.close();
      }
   }

   /** battle.dat, in the order GameCanvas.loadData and the records' readData methods read it. */
   static void data() throws IOException {
      // Everything goes to memory first and reaches battle.dat only at the end, so a failure while
      // building leaves any existing file untouched.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // hero: DataRecord, CombatUnit, PartyMember
      record(out, new int[]{0, 0, 0, 0, 0, 300});
      out.writeShort(0);
      out.writeShort(50);
      out.writeUTF("云天");
      out.writeShort(-1);
      out.writeUTF("少年剑客");
      shorts(out, 5, 25, 20, 48, 0);
      shorts(out, 1);
      out.writeInt(0);
      // CT 300: a guided round takes all six skills (75 CT), and CT comes back only by revival.
      shorts(out, 300, 100);
      // units: the hero's attack 25 to 40, speed 3, hit 80, crit 15, energy bar 100
      out.writeShort(1);
      unit(out, "云天", 0, 25, 3, 15, 80, 15, 100);
      String[][] skills = {{"普通攻击", "0", "0", "0", "普通的一击"}, {"连环斩击", "5", "10", "20", "近身连斩，积累能量"}, {"疾风突刺", "10", "15", "20", "疾风般突刺敌人"},
         {"天火燎原", "15", "30", "25", "召唤天火焚烧敌人"}, {"地爆喷泉之术", "15", "30", "25", "大地喷涌，冲击敌人"},
         {"冲灵剑诀", "15", "30", "25", "灵气化剑，直击敌人"}, {"剑火焚天", "15", "30", "25", "剑气化火，焚烧敌人"}};
      // Per skill: index, name, then 1, the second and third columns and 1, the description, and
      // the fourth column last; 连环斩击 writes 1, 5, 10, 1, its text, then 20.
      out.writeShort(skills.length);
      for (int i = 0; i < skills.length; i++) {
         out.writeShort(i);
         out.writeUTF(skills[i][0]);
         shorts(out, 1, Integer.parseInt(skills[i][1]), Integer.parseInt(skills[i][2]), 1);
         out.writeUTF(skills[i][4]);
         out.writeShort(Integer.parseInt(skills[i][3]));
      }
      // items: name, price, percent and flat HP restored
      Object[][] items = {{"金创药", 50, 20, 30, "恢复少量生命"}, {"回春散", 120, 30, 60, "恢复中量生命"}, {"大还丹", 300, 60, 100, "恢复大量生命"}};
      out.writeShort(items.length);
      for (int i = 0; i < items.length; i++) {
         // Items reuse unit with the table's price and zero stats, then add their own flags and
         // shorts.
         unit(out, (String)items[i][0], (Integer)items[i][1], 0, 0, 0, 0, 0, 0, (String)items[i][4]);
         out.writeBoolean(false);
         out.writeShort(0);
         out.writeBoolean(false);
         out.writeBoolean(false);
         out.writeBoolean(false);
         // The percent and flat restore values, 20 and 30 for 金创药, then 0; the next row puts i in
         // its middle.
         shorts(out, (Integer)items[i][2], (Integer)items[i][3], 0);
         shorts(out, 0, i, 1);
      }
      // weapons
      String[] weapons = {"青铜剑", "玄铁剑"};
      out.writeShort(weapons.length);
      for (int i = 0; i < weapons.length; i++) {
         // Weapon i costs 500 + 500i and has attack 10 + 10i: 青铜剑 500 and 10, 玄铁剑 1000 and 20.
         unit(out, weapons[i], 500 + i * 500, 10 + i * 10, 0, 0, 0, 0, 0, "一把剑");
         shorts(out, 0, 0, 8, 40);
      }
      list(out, 0, 1, 2);
      // One of the two writeInt values in battle.dat, so it spans four bytes where its neighbours
      // span two.
      out.writeInt(500);
      list(out, 0, 3, 1, 1);
      // enemies, one of each kind: stats (atk min, max, defence, dodge, crit, HP), extra (hit, -, kind)
      // The tutorial's bandit (HP 100) falls to two of the four magic skills (at least 50 each),
      // so a second guided round always ends the tutorial.
      int[][] foes = {{8, 14, 5, 10, 10, 100, 70}, {15, 25, 10, 10, 20, 300, 80}, {12, 18, 6, 10, 10, 160, 75},
         {16, 24, 8, 15, 20, 220, 80}, {10, 16, 8, 10, 10, 150, 75}, {14, 20, 12, 5, 10, 260, 70}, {12, 20, 6, 15, 15, 180, 80}};
      out.writeShort(foes.length);
      // Each enemy writes two counted lists from its row, then 3 or 4 by parity, the name enemyN,
      // three shorts growing with i and four one-value lists; enemy 1 writes 4, enemy1, 3, 6, 3,
      // then lists of 1, 50, 1 and 10.
      for (int i = 0; i < foes.length; i++) {
         list(out, foes[i][0], foes[i][1], foes[i][2], foes[i][3], foes[i][4], foes[i][5]);
         list(out, foes[i][6], 0, i);
         out.writeShort(3 + i % 2);
         out.writeUTF("enemy" + i);
         shorts(out, 3, 5 + i, 2 + i);
         list(out, i % 3);
         list(out, 50);
         list(out, i % 2);
         list(out, 10);
      }
      // stages: id, tutorial, guided menus, no fleeing, enemies
      out.writeShort(3);
      // Every stage is a counted list, so the shorter third row still reads whole; the first stage
      // lists enemy 0 twice.
      list(out, 1, 1, 1, 0, 0, 0);
      list(out, 2, 0, 0, 0, 4, 6);
      list(out, 3, 0, 0, 1, 1);
      FileOutputStream file = new FileOutputStream(new File(dir, "battle.dat"));
      file.write(bytes.toByteArray());
      file.close();
   }

   /** BaseRecord header and DataRecord stats. */
   static void record(DataOutputStream out, int[] maxStats) throws IOException {
      // Two zero header shorts, six max stats and twelve zero shorts: 20 shorts, 40 bytes per
      // record.
      shorts(out, 0, 0);
      for (int i = 0; i < 6; i++) {
         out.writeShort(maxStats[i]);
      }
      for (int i = 0; i < 12; i++) {
         out.writeShort(0);
      }
   }

   static void unit(DataOutputStream out, String name, int price, int attack, int speed, int magic, int agility, int luck, int maxMp) throws IOException {
      unit(out, name, price, attack, speed, magic, agility, luck, maxMp, "");
   }

   /** DataRecord, then UnitData in its readData order. */
   static void unit(DataOutputStream out, String name, int price, int attack, int speed, int magic, int agility, int luck, int maxMp, String description) throws IOException {
      // A zeroed record comes first, then twelve shorts with attack, speed, magic, agility, luck
      // and maxMp in fixed slots and 100 in the eleventh.
      record(out, new int[6]);
      shorts(out, 0, 0, attack, 0, speed, magic, agility, luck, 0, 0, 100, maxMp);
      out.writeBoolean(false);
      out.writeShort(0);
      out.writeBoolean(false);
      // Price is the second of these four shorts; writeShort keeps only the low 16 bits, so values
      // must fit a signed short to read back unchanged.
      shorts(out, 1, price, 2, 0);
      out.writeUTF(name);
      out.writeUTF(description);
      shorts(out, 0, 0, 0);
   }

   /**
    * Each value goes out as a two-byte big-endian short.
    */
   static void shorts(DataOutputStream out, int... values) throws IOException {
      for (int v : values) {
         out.writeShort(v);
      }
   }

   /** A count, then the shorts. */
   static void list(DataOutputStream out, int... values) throws IOException {
      // The count tells the reader how many shorts follow; a call with no values writes only 0.
      out.writeShort(values.length);
      shorts(out, values);
   }

   static byte[] png(int w, int h, int rgb) throws IOException {
      // Fills an ARGB image pixel by pixel and encodes it to PNG bytes in memory with ImageIO.
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < h; y++) {
         for (int x = 0; x < w; x++) {
            image.setRGB(x, y, pixel(x, y, w, h, rgb));
         }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
   }

   /** Opaque, with a darker one-pixel edge so neighbouring boxes stay apart. */
   static int pixel(int x, int y, int w, int h, int rgb) {
      // The rim halves each channel: the shift moves each bit one place right, and the 0x7F7F7F
      // mask clears the bit that crossed into the channel below, so 0xFF4500 becomes 0x7F2200.
      boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
      return 0xFF000000 | (edge ? (rgb >> 1) & 0x7F7F7F : rgb);
   }

   /** Boxes, frames and sequences of one .ant file, with its .bin pack of images. */
   static class Pack {
      /**
       * Selects the image format for the .bin pack: raw .pix data when true, PNG when false.
       */
      final boolean pix;
      /**
       * Each entry is width, height and colour; its position in the list is the region index that
       * frames refer to.
       */
      final List<int[]> images = new ArrayList<>();
      /**
       * Each frame is a flat array of region, x, y triples.
       */
      final List<int[]> frames = new ArrayList<>();
      /**
       * Each entry pairs a sequence name with the keyframe array given to seq.
       */
      final List<Object[]> seqs = new ArrayList<>();

      Pack(boolean pix) {
         this.pix = pix;
      }

      /** A w x h box image and its region; returns the region index. */
      int box(int w, int h, int rgb) {
         this.images.add(new int[]{w, h, rgb});
         return this.images.size() - 1;
      }

      /** A frame of pieces given as region, x, y triples; none gives a blank frame. */
      int frame(int... pieces) {
         // The array is kept as given, so each frame needs an array of its own, as fightUi builds.
         this.frames.add(pieces);
         return this.frames.size() - 1;
      }

      /** A box standing on the draw point, centred on it. */
      int actor(int w, int h, int rgb) {
         // A 24 × 48 actor is placed at (-12, -48), so the draw point is its bottom centre.
         return frame(box(w, h, rgb), -w / 2, -h);
      }

      /** A box whose top left corner is the draw point. */
      int ui(int w, int h, int rgb) {
         return frame(box(w, h, rgb), 0, 0);
      }

      /** Keyframes as frame, duration, script triples. */
      void seq(String name, Object... keyframes) {
         // write reads the keyframes three at a time, so the count must be a multiple of three: an
         // Integer frame, an Integer duration and a String or null script.
         this.seqs.add(new Object[]{name, keyframes});
      }

      void write(String base) throws IOException {
         DataOutputStream ant = new DataOutputStream(new FileOutputStream(new File(dir, base + ".ant")));
         // Fixed header bytes, then a false flag and the regions, each as index, two zero ints,
         // width and height.
         ant.write(new byte[]{(byte)0x88, 'A', 'N', 'T', 2});
         ant.writeBoolean(false);
         ant.writeShort(this.images.size());
         for (int i = 0; i < this.images.size(); i++) {
            ant.writeShort(i);
            ant.writeInt(0);
            ant.writeInt(0);
            ant.writeInt(this.images.get(i)[0]);
            ant.writeInt(this.images.get(i)[1]);
         }
         ant.writeShort(this.frames.size());
         for (int[] pieces : this.frames) {
            // Piece count is length / 3; each piece is region, x, y and a zero byte.
            ant.writeShort(pieces.length / 3);
            for (int j = 0; j < pieces.length; j += 3) {
               ant.writeShort(pieces[j]);
               ant.writeInt(pieces[j + 1]);
               ant.writeInt(pieces[j + 2]);
               ant.writeByte(0);
            }
         }
         ant.writeShort(this.seqs.size());
         for (Object[] seq : this.seqs) {
            Object[] keys = (Object[])seq[1];
            ant.writeUTF((String)seq[0]);
            ant.writeBoolean(false);
            ant.writeShort(keys.length / 3);
            // Each keyframe is its frame index, two zero ints, the duration as a long, a flag and
            // the script when present, then two zero shorts.
            for (int k = 0; k < keys.length; k += 3) {
               ant.writeShort((Integer)keys[k]);
               ant.writeInt(0);
               ant.writeInt(0);
               ant.writeLong((Integer)keys[k + 1]);
               ant.writeBoolean(keys[k + 2] != null);
               if (keys[k + 2] != null) {
                  ant.writeUTF((String)keys[k + 2]);
               }
               ant.writeShort(0);
               ant.writeShort(0);
            }
         }
         ant.close();
         DataOutputStream bin = new DataOutputStream(new FileOutputStream(new File(dir, base + ".bin")));
         // The pack lists the images in region order, so entry i is region i, each with a numbered
         // .pix or .png name, its byte length and its bytes.
         bin.write(new byte[]{(byte)0x88, 'B', 'I', 'N', 9});
         bin.writeShort(this.images.size());
         for (int i = 0; i < this.images.size(); i++) {
            int[] im = this.images.get(i);
            byte[] data = this.pix ? pix(im[0], im[1], im[2]) : png(im[0], im[1], im[2]);
            bin.writeUTF(i + (this.pix ? ".pix" : ".png"));
            bin.writeInt(data.length);
            bin.write(data);
         }
         bin.close();
      }

      /** The .pix layout PixelImage reads: width, height, then ARGB ints. */
      static byte[] pix(int w, int h, int rgb) throws IOException {
         // Width and height as shorts, then w × h ARGB ints row by row; a 30 × 40 box takes 4 +
         // 4800 bytes.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(w);
         out.writeShort(h);
         for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
               out.writeInt(pixel(x, y, w, h, rgb));
            }
         }
         return bytes.toByteArray();
      }
   }
}
