import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game controller: it owns the screen (input), loads the game data and plays the stage list
 * on its own thread, one battle after another, until the last is won or one is lost. It also
 * draws the shared boxes and holds the SMS purchase state.
 */
public class GameCanvas implements Runnable {
   public static MainCanvas input;
   public static boolean autoBattle;
   /** Fleeing is forbidden in this battle. */
   public static boolean fleeForbidden;
   public static SmsBilling accountInfo = new SmsBilling();
   /** 1: a purchase is one message; 2: one to send, one to confirm. */
   public static int batchCount = 1;
   public static int codeStep;
   public static String errorMessage;
   public static String[] dialogTexts = {"您的金钱不足，是否花费2元购买9999金钱？按确定键购买，按右软键取消。"};
   public static SkillDefinition[] skills;
   public boolean smsPending;
   public boolean smsPending2;
   public int subState;
   private MainMidlet midlet;
   private Hero hero;
   private GameState state;
   private MapObjectData[] shop;
   private FrameSet[] enemies;
   /** Each stage: id, tutorial (1/0), guided menus (1/0), no fleeing (1/0), then enemy ids. */
   private int[][] stages;

   public GameCanvas(MainMidlet midlet) {
      this.midlet = midlet;
      input = new MainCanvas(midlet);
      MainCanvas.swapSoftKeys = true;
      try {
         loadData(new DataInputStream(GameCanvas.class.getResourceAsStream("/battle.dat")));
      } catch (IOException e) {
         e.printStackTrace();
         MainMidlet.showAlert("数据加载错误" + e);
      }
   }

   /**
    * The game data: hero, units, skills, items, weapons, shop, bag, enemies, stages.
    */
   void loadData(DataInputStream in) throws IOException {
      this.hero = new Hero();
      this.hero.readData(in);
      this.hero.loadBaseStats();
      this.hero.resetStats();
      UnitData.all = new UnitData[in.readShort()];
      for (int i = 0; i < UnitData.all.length; i++) {
         UnitData.all[i] = new UnitData();
         UnitData.all[i].readData(in);
      }
      skills = new SkillDefinition[in.readShort()];
      for (int i = 0; i < skills.length; i++) {
         skills[i] = new SkillDefinition(in.readShort(), in.readUTF(), in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readUTF());
         skills[i].energyGain = in.readShort();
      }
      MapObjectData.objects = new MapObjectData[in.readShort()];
      for (int i = 0; i < MapObjectData.objects.length; i++) {
         MapObjectData.objects[i] = new MapObjectData();
         MapObjectData.objects[i].readData(in);
      }
      RectData.entries = new RectData[in.readShort()];
      for (int i = 0; i < RectData.entries.length; i++) {
         RectData.entries[i] = new RectData();
         RectData.entries[i].readData(in);
      }
      int[] shopIds = FrameSet.readShorts(in);
      this.shop = new MapObjectData[shopIds.length];
      for (int i = 0; i < shopIds.length; i++) {
         this.shop[i] = MapObjectData.objects[shopIds[i]];
      }
      this.state = new GameState();
      this.state.members = new PartyMember[]{this.hero};
      this.state.gold = in.readInt();
      int[] bag = FrameSet.readShorts(in);
      for (int i = 0; i + 1 < bag.length; i += 2) {
         this.state.addItem(bag[i], bag[i + 1]);
      }
      this.enemies = new FrameSet[in.readShort()];
      for (int i = 0; i < this.enemies.length; i++) {
         this.enemies[i] = new FrameSet();
         this.enemies[i].readData(in);
      }
      this.stages = new int[in.readShort()][];
      for (int i = 0; i < this.stages.length; i++) {
         this.stages[i] = FrameSet.readShorts(in);
      }
      in.close();
   }

   /**
    * Plays the stages in order. A battle is lost when the revive offer fails (frameIndex 1) or
    * the hero falls where no revival is allowed (the quit path saves action 20).
    */
   public void run() {
      boolean lost = false;
      for (int s = 0; s < this.stages.length && !lost; s++) {
         FightScene scene = stage(s);
         Fighter fighter = FightScene.player;
         scene.runLoop();
         lost = FightScene.frameIndex == 1 || fighter.savedAction == 20;
      }
      this.midlet.destroyApp(true);
   }

   /**
    * Sets the flags of stage s and builds its battle with that stage's enemies.
    */
   FightScene stage(int s) {
      int[] stage = this.stages[s];
      GameUtil.battleMode = stage[1] == 1;
      GameUtil.isDemo = stage[2] == 1;
      fleeForbidden = stage[3] == 1;
      FrameSet[] foes = new FrameSet[stage.length - 4];
      for (int i = 0; i < foes.length; i++) {
         foes[i] = this.enemies[stage[4 + i]];
      }
      FightScene.frameIndex = 0;
      return new FightScene(this, this.hero, foes, UnitData.all, MapObjectData.objects, RectData.entries, this.state, this.shop, MapObjectData.objects, stage[0]);
   }

   public void enterSubState(int s) {
      this.subState = s;
   }

   /**
    * A centred box with the lines, drawn onto the screen buffer.
    */
   public void drawStatus(String[] lines) {
      Graphics g = input.bufferGraphics;
      int lineHeight = FightUI.lineHeight;
      int h = lines.length * lineHeight + 20;
      drawPanel(10, 160 - h / 2, 220, h, g);
      g.setColor(0xFFFFFF);
      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], 120, 160 - h / 2 + 10 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
      }
   }

   /**
    * The tutorial box at the foot of the screen: its title, then the lines in that colour.
    */
   public static void drawDialog(Graphics g, String title, String[] lines, int color) {
      int lineHeight = FightUI.lineHeight;
      int h = (lines.length + 1) * lineHeight + 10;
      drawPanel(0, 320 - h, 240, h, g);
      g.setColor(0xFFFF00);
      g.drawString(title, 5, 320 - h + 5, Graphics.TOP | Graphics.LEFT);
      g.setColor(color);
      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], 5, 320 - h + 5 + (i + 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * The box (x, y, w, h) filled with copies of the image, with a dark border.
    */
   public static void drawFramedImage(Graphics g, Image img, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
      for (int ty = y; ty < y + h; ty += img.getHeight()) {
         for (int tx = x; tx < x + w; tx += img.getWidth()) {
            g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
         }
      }
      g.setClip(0, 0, 240, 320);
      g.setColor(0x333333);
      g.drawRect(x, y, w - 1, h - 1);
   }

   public static void drawPanel(int x, int y, int w, int h, Graphics g) {
      g.setColor(0x8098B0);
      g.fillRect(x, y, w, h);
      g.setColor(0xC0C0C0);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /**
    * Style 1 is the gold amount: yellow, bold.
    */
   public static void drawGlyphText(Graphics g, String text, int x, int y, int style) {
      Font old = g.getFont();
      g.setFont(Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(style == 1 ? 0xFFD700 : 0xFFFFFF);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      g.setFont(old);
   }
}
