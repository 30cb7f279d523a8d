/*
 * Builds and runs one battle scene. The constructor sizes image arrays from binary packs, loads
 * animations and images, and builds the skill effect, the hero, the enemies and the battle UI.
 * Along the way it bumps loadProgress, so an alert shows how far loading got. runLoop then repeats
 * updateFrame, paintFrame, tickBattle and a repaint every 50 ms until running is cleared, and then
 * releases everything. Enemy deaths go through the shared die animator, whose listener callback
 * updateState counts defeats that paintFrame checks against the enemy count.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightScene implements AnimationListener
{
  /**
   * Static, yet assigned through this in the constructor, so the most recently built scene's
   * canvas replaces any earlier one.
   */
  public static GameCanvas game;
  /**
   * Shared result for parseArgs when the parentheses hold only blanks, so no new array is made
   * each time.
   */
  private static final String[] emptyStrings = new String[0];
  private Animation dieAnimation;
  private Animation heroAnimation;
  private Animation skillAnimation;
  private Animation[] npcAnimations;
  private Animation fightUiAnimation;
  /**
   * One "die" sequence serves every enemy: it is drawn at the dying enemy's position in sequence 1
   * and rewound in sequence 2.
   */
  private AnimationEvent dieAnimator;
  /**
   * 100-unit countdown that paintFrame pauses during enemy turns and uses to count down
   * player.actionsLeft.
   */
  private CountdownTimer frameTimer;
  private EnemyActor[] enemies;
  private LayoutConfig layout;
  private String[] tutorialLines;
  private MainCanvas input;
  public static Graphics screenGraphics;
  /**
   * Loop condition of runLoop; once it is false the loop exits and all battle objects are
   * released.
   */
  public static boolean running = true;
  /**
   * turnActive and battleActive both gate advanceTurn; either one false freezes the turn gauges.
   */
  public static boolean turnActive = true;
  public static boolean backgroundScrolling = false;
  public static boolean battleActive = true;
  /**
   * Must be true before an enemy at zero hp starts its death animation; paintFrame clears it again
   * in sequence 2.
   */
  public static boolean attackPending;
  public static Fighter player;
  public static FightUI battleUi;
  /**
   * Only mode 0 has behaviour in paintFrame and tickBattle; other values skip the UI state drawing
   * and updates.
   */
  public static int uiMode = 0;
  public static int frameIndex = 0;
  public static int loadProgress = 0;
  public Image[] huiImages;
  public Image[] skillImages;
  public Image[] fightUiImages;
  public Image[][] npcImages;
  public Image backdropImage;
  /**
   * Number of enemies whose death animation finished; reset to 0 in the constructor.
   */
  public static int defeatedCount = 0;
  public Image background;
  public Image[] dieImages;
  public static int stageLevel = 0;
  public FightScene self;
  public GameScreen skillEffect;
  /**
   * Flashing runs while this is below 10, and each white frame adds one. The constructor's 11
   * means no flash; from 8, red and white alternate until two white frames have been drawn.
   */
  public static int fadeStep = 11;
  public boolean enemyTurn;
  private final int baseLevel = 0;
  /**
   * One type code per enemy, taken from extraStats[2]; codes 0 to 6 pick the animation file and
   * image pack.
   */
  public static int[] enemyTypes;
  /**
   * -1 means the tutorial title is still shown; each select press in tickBattle moves to the next
   * pair of lines.
   */
  public int textIndex = -1;
  /**
   * Cycles 0 to 3 while backgroundScrolling is set; 0 and 1 offset horizontally, 2 and 3
   * vertically.
   */
  public int scrollPhase;
  public int scrollOffsetX = 2;
  public int scrollOffsetY = 4;
  /**
   * Integer 240 divided by the background width, e.g. width 120 gives two copies at x 0 and 120.
   */
  public int backgroundRepeats;
  public static String startLabel = "开始";

  /**
   * Drops every reference, including the static player, battleUi and enemyTypes. The next
   * constructor builds player and battleUi only when they are null, so this must run between
   * battles. The array loops assume the constructor allocated each array.
   */
  public void releaseResources()
  {
    self = null;

    dieAnimation = null;

    heroAnimation = null;

    skillAnimation = null;
    int i;
    for (i = 0; i < this.npcAnimations.length; i++) {
      npcAnimations[i] = null;
    }
    npcAnimations = null;

    fightUiAnimation = null;

    dieAnimator = null;

    player = null;

    enemies = null;

    battleUi = null;

    layout = null;

    for (i = 0; i < huiImages.length; i++) {
      huiImages[i] = null;
    }
    huiImages = null;
    for (i = 0; i < this.npcImages.length; i++)
      for (int j = 0; j < npcImages[i].length; j++) {
        npcImages[i][j] = null;
      }
    npcImages = null;

    for (i = 0; i < fightUiImages.length; i++) {
      fightUiImages[i] = null;
    }
    fightUiImages = null;

    backdropImage = null;

    for (i = 0; i < skillImages.length; i++) {
      skillImages[i] = null;
    }
    skillImages = null;

    background = null;

    for (i = 0; i < dieImages.length; i++) {
      dieImages[i] = null;
    }
    dieImages = null;

    frameTimer = null;

    enemyTypes = null;
  }

  /**
   * Construction order matters: the image arrays are sized first, then loadFightResources fills
   * them and creates the animations, and only then are the skill effect, player, enemies and UI
   * built from them. Exceptions are caught in two nested blocks and shown as alerts tagged with
   * loadProgress.
   */
  public FightScene(GameCanvas game, PartyMember partyMember, FrameSet[] frameSets, UnitData[] units, MapObjectData[] items, RectData[] weapons, GameState gameState, MapObjectData[] shop, MapObjectData[] allItems, int stageId) {
    for(int i =0;i < allItems.length;i++){
    	System.out.println("商店的物品2："+allItems[i].itemCount);
    }
    System.out.println("背包长度2："+gameState.bagIndexes.length);
    // Up to 200 lines of tutorial text, later shown two at a time by drawText.
    this.tutorialLines = GameUtil.loadStrings(GameUtil.tutorialPath, 200);
    textIndex = -1;
    // Static flags keep their values from the previous battle, so each is reset here before any
    // frame runs.
    fadeStep = 11;
    defeatedCount = 0;
    this.backgroundScrolling = false;
    turnActive = true;
    running = true;

    battleActive = true;

    this.game = game;
    this.input = GameCanvas.input;
    // The canvas's offscreen buffer; runLoop paints into it and then asks the canvas to repaint.
    this.screenGraphics = this.input.bufferGraphics;
    this.self = this;
    try
    {
      // Only sizes the arrays from the pack entry counts; loadFightResources reads the entries
      // into them.
      this.huiImages = new Image[BinaryResourcePack.readCount("/hui.bin")];
      this.fightUiImages = new Image[BinaryResourcePack.readCount("/fightUI.bin")];
      this.npcImages = new Image[frameSets.length][];
      this.skillImages = new Image[BinaryResourcePack.readCount("/jinengtx.bin")];
      this.dieImages = new Image[BinaryResourcePack.readCount("/Die.bin")];
      this.frameTimer = new CountdownTimer(100L);
      // loadProgress is static and never reset here, so its value keeps counting up across
      // battles.
      loadProgress += 1;
      loadFightResources();
      loadProgress += 1;
      if (this.skillEffect == null) {
        // Created after loadFightResources because skillAnimation and skillImages are only set
        // there.
        this.skillEffect = new GameScreen(this.skillAnimation, this);
        this.skillEffect.setImages(this.skillImages);
        this.skillEffect.playAction("stand");
      }
      loadProgress += 1;
      if (this.layout == null) {
        this.layout = new LayoutConfig();
      }
      loadProgress += 1;
      // player is static; a hero left over from an earlier battle that was not released is reused
      // as is.
      if (player == null) {
        player = new Fighter(this.heroAnimation, this.layout, this, units, partyMember);
        player.setImages(this.huiImages);
        player.playAction("stand");
      }
      loadProgress += 1;
      if (this.enemies == null) {
        loadProgress += 1;
        this.enemies = new EnemyActor[frameSets.length];
        this.enemyTypes = new int[frameSets.length];

        // One animation slot per frame set, matching enemies and npcImages index for index.
        this.npcAnimations = new Animation[this.npcImages.length];
        for (int i = 0; i < this.enemies.length; i++) {
          // The type code comes from extraStats[2]; a code outside 0 to 6 matches no case, so no
          // animation is loaded.
          this.enemyTypes[i] = frameSets[i].extraStats[2];
          switch (this.enemyTypes[i]) {
          case 0:
            this.npcAnimations[i] = Animation.load("/Npc_shanzei.ant");
            break;
          case 1:
            this.npcAnimations[i] = Animation.load("/Npc_jiangjun.ant");
            break;
          case 2:
            this.npcAnimations[i] = Animation.load("/Npc_jingxuan.ant");
            break;
          case 3:
            this.npcAnimations[i] = Animation.load("/Npc_jingxuan01.ant");
            break;
          case 4:
            this.npcAnimations[i] = Animation.load("/Npc_shibing.ant");
            break;
          case 5:
            this.npcAnimations[i] = Animation.load("/Npc_shiling.ant");
            break;
          case 6:
            this.npcAnimations[i] = Animation.load("/Npc_yieshou.ant");
          }
          loadProgress += 1;
          // Same type code, now choosing the image pack. Each entry ending in .png is decoded
          // directly, while .pix is read as raw pixels and turned into an RGB image with alpha.
          switch (this.enemyTypes[i])
          {
          case 0:
            log("33333", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_shanzei.bin")];
            log("4444", 1);
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("555555", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_shanzei.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
              log("666666", 1); }
            break;
          case 1:
            log("777777777", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_jiangjun.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("8888888", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_jiangjun.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
            break;
          case 2:
            log("99999999", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_jingxuan.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("1010101010101", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_jingxuan.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
            break;
          case 3:
            log("1111111111", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_jingxuan01.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("121212121212", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_jingxuan01.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
            break;
          case 4:
            log("1313131313", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_shibing.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("141414141414", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_shibing.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
            break;
          case 5:
            log("15151515151515", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_shiling.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("161616161616", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_shiling.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
            break;
          case 6:
            log("17171717171717", 1);
            this.npcImages[i] = new Image[BinaryResourcePack.readCount("/Npc_yieshou.bin")];
            for (int l = 0; l < this.npcImages[i].length; l++) {
              log("181818181818", 1); ResourceEntry entry = 
                BinaryResourcePack.readEntry("/Npc_yieshou.bin", l);
              if (entry.name.endsWith(".png")) {
                this.npcImages[i][l] = Image.createImage(entry.data, 0, entry.data.length);
              }
              else if (entry.name.endsWith(".pix")) {
                PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
                this.npcImages[i][l] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
              }
            }
          }
        }

        loadProgress += 1;
        for (int i = 0; i < this.enemies.length; i++)
        {
          // Enemies are built only after every animation and image pack is loaded, since each
          // takes its slot from both arrays.
          this.enemies[i] = new EnemyActor(this.npcAnimations[i], this.self);
          this.enemies[i].setImages(this.npcImages[i]);
          this.enemies[i].playAction("stand");

          // enemies are stacked vertically, starting higher the more there are
          if (this.enemies.length == 1)
          {
            this.enemies[i].setPosition(60, i * 50 + 175);
            this.enemies[i].setTarget(60, i * 50 + 175);
          } else if (this.enemies.length == 2)
          {
            this.enemies[i].setPosition(60, i * 50 + 150);
            this.enemies[i].setTarget(60, i * 50 + 150);
          } else {
            // With three enemies the rows land at y 130, 180 and 230, 50 pixels apart.
            this.enemies[i].setPosition(60, i * 50 + 130);
            this.enemies[i].setTarget(60, i * 50 + 130);
          }
          // Points each enemy at the shared hero.
          this.enemies[i].bindTarget(player);

          this.enemies[i].maxHp = frameSets[i].stats[5];
          // hp starts out equal to stats[5]. paintFrame, advanceTurn and updateState
          // all treat hp at or below zero as defeated.
          this.enemies[i].hp = this.enemies[i].maxHp;
          this.enemies[i].minAtk = frameSets[i].stats[0];
          this.enemies[i].maxAtk = frameSets[i].stats[1];
          this.enemies[i].defense = frameSets[i].stats[2];
          this.enemies[i].dodgeRate = frameSets[i].stats[3];
          this.enemies[i].critRate = frameSets[i].stats[4];
          this.enemies[i].hitRate = frameSets[i].extraStats[0];

          this.enemies[i].turnSpeed = (frameSets[i].baseHp + i);

          this.enemies[i].animName = frameSets[i].animName;
          log(new StringBuffer().append("经验").append(frameSets[i].expReward).toString(), 1);
        }
        // Static, though written through this; records the stage id passed in.
        this.stageLevel = stageId;
      }
      // Separate try so a UI failure is reported with its own tag, while the enemy setup already
      // done stays in place.
      try
      {
        loadProgress += 1;
        if (battleUi == null) {
          log("------------>UI-init", 1);
          System.out.println("背包长度3："+gameState.bagIndexes.length);
          battleUi = new FightUI(player, this.fightUiImages, this.enemies, this.fightUiAnimation, items, shop, allItems, gameState, frameSets, weapons, this);
        }
        loadProgress += 1;
      }
      catch (Exception e) {
        e.printStackTrace();
        log(new StringBuffer().append("fihtUILoadFailure-->").append(loadProgress).toString(), 1);
        MainMidlet.showAlert(new StringBuffer().append("fihtUILoadFailure->").append(loadProgress).append("").append(e).toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
      log(new StringBuffer().append("gouzao->").append(loadProgress).toString(), 1);
      MainMidlet.showAlert(new StringBuffer().append("gouzao->").append(loadProgress).append("").append(e).toString());
    }
    // Runs even after a caught loading exception, using the background image set in
    // loadFightResources.
    this.backgroundRepeats = 240 / this.background.getWidth();
  }

  /**
   * Loads hero, die, skill and UI animations plus the background, then fills the four image arrays
   * sized by the constructor. Each try block reports its own failure and lets loading continue. At
   * the end the die sequence is found, rewound, given this scene as listener and started, so
   * updateState fires when it completes.
   */
  public void loadFightResources() {
    log("LoadFightANT", 1);
    try {
      this.heroAnimation = Animation.load("/hui.ant");
      this.dieAnimation = Animation.load("/Die.ant");
      this.skillAnimation = Animation.load("/jinengtx.ant");
      this.background = Image.createImage("/beijing.bins");
      loadProgress += 1;
    } catch (Exception e) {
      e.printStackTrace();
      log("LoadFightANT", 1);
      MainMidlet.showAlert(new StringBuffer().append("LoadFightANT").append(e).toString());
    }
    try {
      loadProgress += 1;
      // Each index is read from the pack, and the suffix check picks PNG decoding or raw pixel
      // conversion. Any other suffix leaves the slot null.
      for (int i = 0; i < this.dieImages.length; i++) {
        ResourceEntry entry = 
          BinaryResourcePack.readEntry("/Die.bin", i);
        if (entry.name.endsWith(".png")) {
          this.dieImages[i] = Image.createImage(entry.data, 0, entry.data.length);
        }
        else if (entry.name.endsWith(".pix")) {
          PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
          this.dieImages[i] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
        }
      }
      loadProgress += 1;
      for (int i = 0; i < this.skillImages.length; i++) {
        ResourceEntry entry = 
          BinaryResourcePack.readEntry("/jinengtx.bin", i);
        if (entry.name.endsWith(".png")) {
          this.skillImages[i] = Image.createImage(entry.data, 0, entry.data.length);
        }
        else if (entry.name.endsWith(".pix")) {
          PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
          this.skillImages[i] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
        }
      }
      loadProgress += 1;
      for (int i = 0; i < this.huiImages.length; i++) {
        ResourceEntry entry = 
          BinaryResourcePack.readEntry("/hui.bin", i);
        if (entry.name.endsWith(".png")) {
          this.huiImages[i] = Image.createImage(entry.data, 0, entry.data.length);
        }
        else if (entry.name.endsWith(".pix")) {
          PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
          this.huiImages[i] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      log("FightResources", 1);
      MainMidlet.showAlert(new StringBuffer().append("FightResources").append(e).toString());
    }
    loadProgress += 1;

    try {
      this.fightUiAnimation = Animation.load("/fightUI.ant");
      for (int i = 0; i < this.fightUiImages.length; i++) {
        ResourceEntry entry = 
          BinaryResourcePack.readEntry("/fightUI.bin", i);
        if (entry.name.endsWith(".png")) {
          this.fightUiImages[i] = Image.createImage(entry.data, 0, entry.data.length);
        }
        else if (entry.name.endsWith(".pix")) {
          PixelImage pixelImage = PixelImage.load(StringUtil.dataInput(entry.data, 0, entry.data.length));
          this.fightUiImages[i] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      log("UIResources", 1);
      MainMidlet.showAlert(new StringBuffer().append("loadresource").append(e).toString());
    }

    loadProgress += 1;
    // Outside any try: if Die.ant failed to load, the exception here propagates to the
    // constructor's outer catch.
    this.dieAnimator = this.dieAnimation.findSequence("die");
    this.dieAnimator.reset();
    this.dieAnimator.addListener(this);
    this.dieAnimator.play(1);
  }

  /**
   * Advances the shared die animator by one step and draws it at the given point, clipped to the
   * 240 by 320 screen.
   */
  public void paintDieAnimation(Graphics g, int px, int py) {
    this.dieAnimator.update();

    this.dieAnimator.draw(g, this.dieImages, px, py, 0, 0, 240, 320, null);
  }
  public static boolean flashToggle;

  /**
   * Draws one frame in a fixed order: background, flash, enemies and their head icons, hero, skill
   * effect, bars and time bar, UI state, effects, then the tutorial text. It also pauses or
   * resumes the timer and checks whether every enemy is defeated.
   */
  public void paintFrame(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setClip(0, 0, 240, 320);
    g.setColor(0);

    // shake the background while scrolling, otherwise draw it still
    if (this.backgroundScrolling) {
      if (scrollPhase < 2)
        g.drawImage(this.background, 0 - (this.scrollPhase == 0 ? -this.scrollOffsetX : this.scrollOffsetX), 0, 0);
      else {
        // Phase 2 draws at y -4 and phase 3 at y 4, so with the default offsets one full cycle
        // takes four frames.
        g.drawImage(this.background, 0, 0 + (this.scrollPhase == 2 ? -this.scrollOffsetY : this.scrollOffsetY), 0);
      }
      this.scrollPhase = ((this.scrollPhase + 1) % 4);
    } else {
      this.scrollPhase = 0;
      for (int i = 0; i < this.backgroundRepeats; i++)
        g.drawImage(this.background, i * this.background.getWidth(), 0, 0);
    }
    // alternate red and white full-screen flashes
    if (this.fadeStep < 10)
    {
      // The toggle alternates frames: a red frame only flips the toggle, while a white frame also
      // advances fadeStep.
      if (flashToggle) {
        flashToggle = false;
        g.setColor(16711680);
        g.fillRect(0, 0, 240, 320);
      } else {
        this.fadeStep += 1;
        flashToggle = true;
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
      }
    }
    for (int ei = 0; ei < this.enemies.length; ei++)
    {
      // An enemy at zero hp or below starts dying only while attackPending is set. Sequence 1
      // draws the die animation, updateState moves the enemy to 2, and 2 rewinds the
      // animator and parks the enemy in 3, where nothing is drawn.
      if ((this.enemies[ei].hp <= 0) && (this.enemies[ei].alive) && (attackPending))
      {
        this.enemies[ei].sequence = 1;
      }
      switch (this.enemies[ei].sequence) {
      case 0:
        try {
          this.enemies[ei].drawEnemy(g, this.enemies[ei].posX, this.enemies[ei].posY, 0, 0, 240, 320);
          break;
        } catch (Exception e) {
          e.printStackTrace();
          log("Enemy--|----|", 1);
          MainMidlet.showAlert(new StringBuffer().append("Enemy--|----|").append(e).toString());
          break;
        }
      case 1:
        try
        {
          paintDieAnimation(g, this.enemies[ei].posX, this.enemies[ei].posY);
          break;
        } catch (Exception e) {
          e.printStackTrace();
          log("Enemy", 1);
          MainMidlet.showAlert(new StringBuffer().append("Enemy--||").append(e).toString());
          break;
        }
      case 2:
        try {
          // Rewinding here lets the next dying enemy start the shared animation from frame 0.
          this.dieAnimator.reset();
          this.dieAnimator.setFrame(0);
          this.dieAnimator.play(1);
          this.enemies[ei].sequence = 3;
          // Cleared only after a death animation has been rewound, so the next enemy at zero hp
          // waits for attackPending to be set again.
          attackPending = false;
          break;
        } catch (Exception e) {
          e.printStackTrace();
          log("Enemy", 1);
          MainMidlet.showAlert(new StringBuffer().append("Enemy2|||").append(e).toString());
          break;
        }
      }
      // Head icons, placed by turn gauge progress, are drawn only for enemies still above zero hp.
      if (this.enemies[ei].hp > 0) {
        battleUi.drawMonsterHead(g, this.enemies[ei].turnCounter, 50);
      }
    }
    try
    {
      player.draw(g, player.posX, player.posY, 0, 0, 240, 320);
    } catch (Exception e) {
      e.printStackTrace();
      log("player", 1);
      MainMidlet.showAlert(new StringBuffer().append("player|||").append(e).toString());
    }
    try
    {
      this.skillEffect.draw(g, this.skillEffect.posX, this.skillEffect.posY, 0, 0, 240, 320);
    } catch (Exception e) {
      e.printStackTrace();
      log("FT", 1);
      MainMidlet.showAlert(new StringBuffer().append("FT|||").append(e).toString());
    }

    battleUi.drawBattleBars(g);

    battleUi.drawHeroHead(g, player.turnCounter, 50);
    battleUi.drawTimeBar(g);
    switch (uiMode) {
    case 0:
      battleUi.paintState(g);
    }
    try
    {
      battleUi.drawEffects(g);
    } catch (Exception e) {
      e.printStackTrace();
      log("UInumber", 1);
      MainMidlet.showAlert(new StringBuffer().append("UInumber").append(e).toString());
    }
    // During an enemy turn the timer is paused, and each time it reads zero one of the player's
    // remaining actions is used up and the timer restarts.
    if (this.enemyTurn) {
      frameTimer.pause(); 
      if ((frameTimer.getRemaining() == 0L) && (player.actionsLeft != 0)) {
        player.actionsLeft -= 1;
        frameTimer.reset();
      }
    } else {
      frameTimer.resume();
    }
    // all enemies defeated
    if (defeatedCount == this.enemies.length)
    {
      // Zeroing the hero's turn speed stops the hero gauge, and state 8 hands the outcome to the
      // UI. This runs again on every later frame while the counts stay equal.
      uiMode = 0;
      player.turnSpeed = 0;
      battleUi.state = 8;
      battleActive = true;
    }

    g.setClip(0, 0, 240, 320);
    // In the tutorial battle mode, the title stays up until the first select press moves textIndex
    // off -1, and drawText takes over after that.
    if (GameUtil.battleMode) {
      if ((this.textIndex == -1) && (!FightUI.autoFight)) {
        FightUI.drawMessage(g, "战斗教学");
      }
      else
        drawText(g);
    }
  }

  /**
   * Steps the skill effect, hero and every enemy, then advances the turn gauges. In battle mode
   * the gauges only move once autoFight is on, and textIndex is pinned to 0 from then on.
   */
  public void updateFrame()
  {
    this.skillEffect.update();
    player.update();

    try
    {
      for (int i = 0; i < this.enemies.length; i++)
        this.enemies[i].updateState();
    } catch (Exception e) {
      e.printStackTrace();
      log("enemy-updata - eorr", 1);
      MainMidlet.showAlert(new StringBuffer().append("enemy-updata - eorr").append(e).toString());
    }
    if (GameUtil.battleMode)
    {
      if (FightUI.autoFight) {
        this.textIndex = 0;
        advanceTurn();
      }
    }
    else advanceTurn();
  }

  // fills the turn gauges; whoever reaches the end first gets the turn
  private void advanceTurn()
  {
    // Both flags are cleared when someone gets a turn, so the gauges stay frozen until other code
    // sets them back.
    if ((!battleActive) || (!turnActive)) return;

    // The hero is checked before any enemy and before its own increment, so the hero wins ties.
    // With threshold 100 and speed 30 the counter goes 30, 60, 90, 120, and the turn starts on the
    // next call.
    if (player.turnCounter >= battleUi.getHeroHeadX())
    {
      log("人物", 3);
      player.turnCounter = 0;
      // State 0 starts the hero's turn in the UI, while state 100 below starts an enemy's turn.
      battleUi.state = 0;
      turnActive = false;
      this.enemyTurn = false;
      battleActive = false;
      battleUi.resetFrame();
      return;
    }
    player.turnCounter += player.turnSpeed;
    // Only enemies with hp above zero fill their gauge or take turns. The first one in index
    // order at the threshold gets the turn.
    for (int i = 0; i < this.enemies.length; i++)
    {
      if (this.enemies[i].hp > 0)
      {
        if (this.enemies[i].turnCounter >= battleUi.getHeroHeadX())
        {
          log("敌人", 3);
          this.enemies[i].turnCounter = 0;

          this.enemies[i].state = 0;
          turnActive = false;
          this.enemyTurn = true;
          battleActive = false;
          battleUi.enemyActionStep = 0;
          battleUi.state = 100;
          return;
        }
        // Each tick adds turnSpeed to the enemy's gauge. It is baseHp plus the enemy's index, so
        // otherwise equal enemies fill at different rates: baseHp 5 gives 5, 6 and 7 per tick for
        // three enemies.
        this.enemies[i].turnCounter += this.enemies[i].turnSpeed;
      }
    }
  }

  /**
   * Each pass reads keys first so updateFrame and tickBattle see the same key state, then paints,
   * ticks, repaints and clears released keys before sleeping 50 ms. An update failure is reported
   * and the paint still runs. Cleanup happens only after running turns false, because painting
   * still needs every object until then.
   */
  public void runLoop()
  {
    while (running) {
      try
      {
        MainCanvas.updateKeys();
        // Hidden (hideNotify): the battle stands still under the pause screen, drawn again over
        // any frame that was under way, until 继续, the right soft key.
        if (GameCanvas.autoBattle) {
          this.input.hideNotify();
          GameCanvas.autoBattle = !MainCanvas.isBackPressed();
          MainCanvas.clearReleasedKeys();
          this.input.repaintScreen();
          Thread.sleep(50L);
          continue;
        }
        updateFrame();
      } catch (Exception e) {
        e.printStackTrace();
        log("updata----Error", 1);
        MainMidlet.showAlert(new StringBuffer().append("updata----Error").append(e).toString());
      }
      try {
        paintFrame(screenGraphics);

        tickBattle();

        this.input.repaintScreen();

        MainCanvas.clearReleasedKeys();
        Thread.sleep(50L);
      } catch (Exception e) {
        e.printStackTrace();
        log("paint----Error", 1);
        MainMidlet.showAlert(new StringBuffer().append("paint----Error").append(e).toString());
      }
    }

    log("----delete", 1);
    // The per-object cleanups run before releaseResources nulls the references they are reached
    // through.
    player.cleanup();
    log("---delete1", 1);
    for (int i = 0; i < this.enemies.length; i++) {
      this.enemies[i].releaseRefs();
    }
    log("---delete2", 1);
    battleUi.release();
    log("---delete3", 1);
    PlayerAi.instance.cleanup();
    log("---delete4", 1);
    GameScreen.latest.cleanup();
    log("---delete5", 1);
    releaseResources();
    log("---deleteOK", 1);
  }

  /**
   * Until autoFight is set, select only advances the tutorial text. After that, in uiMode 0, the
   * UI state machine runs once per frame.
   */
  public void tickBattle()
  {
    if (!FightUI.autoFight)
    {
      if (MainCanvas.isSelectPressed()) {
        this.textIndex += 1;
      }
    }
    else
      switch (uiMode) {
      case 0:
        battleUi.updateState();
      }
  }

  /**
   * Listener hook with no effect here; only updateState reacts to the die animator.
   */
  public void onEnter(AnimationEvent event)
  {
  }

  public void runScript(Object script, Object source)
  {
  }

  /**
   * Takes the text between the first "(" and the first ")": "hit(1,2)" gives "1,2", which is split
   * on commas. Blank contents return emptyStrings. A missing parenthesis or a ")" before the "("
   * makes substring throw.
   */
  public static String[] parseArgs(String expr)
  {
    String args = expr.substring(expr.indexOf("(") + 1, expr.indexOf(")"));
    return args.trim().length() > 0 ? StringUtil.split(args, ",") : emptyStrings;
  }

  public void updateState(AnimationEvent event)
  {
    // The die animator is the only registration shown, so this runs when a death animation ends.
    // Every alive enemy at zero hp or below is counted at that moment, so one completion can
    // defeat several.
    for (int i = 0; i < this.enemies.length; i++)
      if (this.enemies[i].alive && this.enemies[i].hp <= 0) {
        this.enemies[i].alive = false;
        this.enemies[i].sequence = 2;
        defeatedCount += 1;
      }
  }

  /**
   * Every call in this class passes level 1 or 3, so all of them print.
   */
  public static void log(String msg, int level)
  {
    if (level < 100000)
      System.out.println(msg);
  }

  /**
   * Shows two consecutive tutorial lines starting at textIndex. When the second index runs past
   * the end, that line is blank and autoFight is switched on, which ends the text. With 5 lines,
   * textIndex 4 shows line 4 and a blank line.
   */
  public void drawText(Graphics g)
  {
    if (!FightUI.autoFight) {
      String[] menuTexts = new String[2];
      for (int i = 0; i < 2; i++) {
        if (i + this.textIndex >= this.tutorialLines.length) {
          menuTexts[i] = "";
          FightUI.autoFight = true;
        } else {
          menuTexts[i] = this.tutorialLines[(i + this.textIndex)];
        }
      }
      // Both lines go into one white dialog titled "系统"; a blank second line marks the end of the
      // text.
      GameCanvas.drawDialog(g, "系统", menuTexts, 16777215);
    }
  }
}
