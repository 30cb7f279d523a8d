/*
 * Loads and draws effect animations: three resource packs supply image frames, three animation
 * files supply named sequences, and eleven effect slots each tie one sequence to its own screen
 * position. The needed call order is the constructor, which sizes the image arrays from pack
 * counts, then loadAnimations to fill sequences and images, then startPlayerAnims and
 * startSkillAnims to start the sequences and register this as listener. After that, activateEffect
 * sets a slot's position and marks it, and drawEffects draws every marked slot on each call.
 * deactivateEffect clears one slot, and release drops all references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectManager implements AnimationListener2 {
  private static final String[] EMPTY = new String[0];
  /**
   * Seven sequences from the player animation file, indexed in the order loadAnimations looks them
   * up; effect slots reach them through the draw methods, not by matching numbers.
   */
  private AnimationEvent[] playerAnims;
  public Image[] playerImages;
  private AnimationEvent[] skillAnims;
  public Image[] skillImages;
  /**
   * These defaults are used by any slot drawn before activateEffect gives it a position; the glass
   * position starts at 0,0.
   */
  private int blinkToHeroX = 100;
  private int blinkToHeroY = 100;
  private int playerX = 0;
  private int playerY = 100;
  private int blinkBackHeroX = 150;
  private int blinkBackHeroY = 100;
  private int whirlX = 50;
  private int whirlY = 100;
  private int blinkToEnemyX = 50;
  private int blinkToEnemyY = 150;
  private int blinkBackEnemyX = 100;
  private int blinkBackEnemyY = 150;
  private int fightX = 150;
  private int fightY = 150;
  private int skyFireX = 180;
  private int skyFireY = 50;
  private int swordX = 100;
  private int swordY = 50;
  private int fountainX = 50;
  private int fountainY = 50;
  private AnimationEvent[] glassAnims;
  /**
   * One flag per effect slot, 0 to 10, read by drawEffects; the slot number is not the sequence
   * index, e.g. slot 1 draws playerAnims[3] and slot 3 draws playerAnims[1].
   */
  public boolean[] effectActive = { false, false, false, false, false, false, false, false, false, false, false };
  private int glassX;
  private int glassY;
  public Image[] glassImages;

  public EffectManager()
  {
    try {
      // Sizes each image array from its pack's entry count before any image is loaded; if a pack
      // can't be read, the exception is printed and every later array, the sequence arrays
      // included, stays null.
      this.playerImages = new Image[BinaryResourcePack.readCount("/playertx.bin")];
      this.skillImages = new Image[BinaryResourcePack.readCount("/jinengtx.bin")];
      this.glassImages = new Image[BinaryResourcePack.readCount("/glass.bin")];
      // Each length matches the number of names loadAnimations looks up in the matching file.
      this.playerAnims = new AnimationEvent[7];
      this.glassAnims = new AnimationEvent[1];
      this.skillAnims = new AnimationEvent[3];
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void loadAnimations()
  {
    try {
      // Needs the constructor to have succeeded; sequences are filled before any image, so a
      // failure while loading images still leaves every sequence set.
      Animation playerAnim = Animation.load("/playertx.ant");
      this.playerAnims[0] = playerAnim.findSequence("灵气");
      this.playerAnims[1] = playerAnim.findSequence("漩涡");
      this.playerAnims[2] = playerAnim.findSequence("闪身去主角");
      this.playerAnims[3] = playerAnim.findSequence("闪身回主角");
      this.playerAnims[4] = playerAnim.findSequence("闪身去敌人");
      this.playerAnims[5] = playerAnim.findSequence("闪身回敌人");
      this.playerAnims[6] = playerAnim.findSequence("打斗");

      Animation skillAnim = Animation.load("/jinengtx.ant");
      this.skillAnims[0] = skillAnim.findSequence("天火");
      this.skillAnims[1] = skillAnim.findSequence("剑冢");

      this.skillAnims[2] = skillAnim.findSequence("地爆喷泉");

      Animation glassAnim = Animation.load("/glass.ant");
      this.glassAnims[0] = glassAnim.findSequence("glass");
      int i;
      try
      {
        // Each readEntry call reopens the pack and skips every earlier entry, so loading n images
        // scans the pack n times. Names ending .png are decoded directly, .pix through PixelImage
        // into an RGB image with alpha, and any other name leaves its slot null.
        for (i = 0; i < this.playerImages.length; i++) {
          ResourceEntry entry = BinaryResourcePack.readEntry("/playertx.bin", i);
          if (entry.name.endsWith(".png")) {
            this.playerImages[i] = Image.createImage(entry.data, 0, entry.data.length);
          } else if (entry.name.endsWith(".pix")) {
            PixelImage pimg = PixelImage.read(StringUtil.dataInput(entry.data, 0, entry.data.length));
            this.playerImages[i] = Image.createRGBImage(pimg.pixels, pimg.width, pimg.height, true);
          }
        }

        for (i = 0; i < this.skillImages.length; i++)
        {
          ResourceEntry entry = BinaryResourcePack.readEntry("/jinengtx.bin", i);
          // Stops at this named entry, so it and every later skill image slot stay null.
          if (entry.name.equals("A04_e_ice00.png"))
            break;
          if (entry.name.endsWith(".png")) {
            this.skillImages[i] = Image.createImage(entry.data, 0, entry.data.length);
          } else if (entry.name.endsWith(".pix")) {
            PixelImage pimg = PixelImage.read(StringUtil.dataInput(entry.data, 0, entry.data.length));
            this.skillImages[i] = Image.createRGBImage(pimg.pixels, pimg.width, pimg.height, true);
          }
        }

        for (i = 0; i < this.glassImages.length; i++) {
          ResourceEntry entry = BinaryResourcePack.readEntry("/glass.bin", i);
          if (entry.name.endsWith(".png")) {
            this.glassImages[i] = Image.createImage(entry.data, 0, entry.data.length);
          } else if (entry.name.endsWith(".pix")) {
            PixelImage pimg = PixelImage.read(StringUtil.dataInput(entry.data, 0, entry.data.length));
            this.glassImages[i] = Image.createRGBImage(pimg.pixels, pimg.width, pimg.height, true);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("index ");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("场景特效加载错误-ANT");
    }
  }

  public void startPlayerAnims()
  {
    // Needs every player sequence set by loadAnimations; a null entry throws NullPointerException,
    // which is not caught.
    for (int i = 0; i < this.playerAnims.length; i++) {
      this.playerAnims[i].start();
      this.playerAnims[i].setListener(this);
    }
  }

  public void startSkillAnims()
  {
    for (int i = 0; i < this.skillAnims.length; i++) {
      this.skillAnims[i].start();
      this.skillAnims[i].setListener(this);
    }

    // The single glass sequence is started along with the skill sequences.
    this.glassAnims[0].start();
    this.glassAnims[0].setListener(this);
  }

  public void setPlayerPosition(int x, int y)
  {
    System.out.println(x + "::" + y);
    this.playerX = x;
    this.playerY = y;
  }

  public void drawSpirit(Graphics g)
  {
    // Each draw method calls update on its sequence and then draws it at its slot's position with
    // the fixed bounds 0, 0, 240, 320; an exception is printed with the sequence name and
    // swallowed, so drawEffects moves on to the next slot.
    try {
      this.playerAnims[0].update();
      this.playerAnims[0].draw(g, this.playerImages, this.playerX, this.playerY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("灵气");
      ex.printStackTrace();
    }
  }

  public void setWhirlPosition(int x, int y)
  {
    this.whirlX = x;
    this.whirlY = y;
  }

  public void drawEffects(Graphics g)
  {
    // Slots are drawn in index order, so a later slot is painted over an earlier one where they
    // overlap; slot 10, the glass, comes last.
    if (this.effectActive[0]) {
      drawSpirit(g);
    }

    if (this.effectActive[1]) {
      drawBlinkBackHero(g);
    }

    if (this.effectActive[2]) {
      drawBlinkToHero(g);
    }

    if (this.effectActive[3]) {
      drawWhirl(g);
    }

    if (this.effectActive[4]) {
      drawBlinkToEnemy(g);
    }

    if (this.effectActive[5]) {
      drawFight(g);
    }

    if (this.effectActive[6]) {
      drawSkyFire(g);
    }

    if (this.effectActive[7]) {
      drawFountain(g);
    }

    if (this.effectActive[8]) {
      drawSwords(g);
    }

    if (this.effectActive[9]) {
      drawBlinkBackEnemy(g);
    }

    if (this.effectActive[10])
      drawGlass(g);
  }

  public void activateEffect(int effectType, int x, int y)
  {
    // Only the chosen slot's position changes; case 0 also prints the coordinates.
    switch (effectType) {
    case 0:
      setPlayerPosition(x, y);
      break;
    case 1:
      setBlinkBackHeroPosition(x, y);
      break;
    case 2:
      setBlinkToHeroPosition(x, y);
      break;
    case 3:
      setWhirlPosition(x, y);
      break;
    case 4:
      setBlinkToEnemyPosition(x, y);
      break;
    case 5:
      setFightPosition(x, y);
      break;
    case 6:
      setSkyFirePosition(x, y);
      break;
    case 7:
      setFountainPosition(x, y);
      break;
    case 8:
      setSwordPosition(x, y);
      break;
    case 9:
      setBlinkBackEnemyPosition(x, y);
      break;
    case 10:
      setGlassPosition(x, y);
    }

    // An effectType outside 0 to 10 matches no case and then throws ArrayIndexOutOfBoundsException
    // here, with no position changed. Example: activateEffect(7, 40, 60) sets fountainX to 40 and
    // fountainY to 60 and turns on drawing of skillAnims[2].
    this.effectActive[effectType] = true;
  }

  public void deactivateEffect(int effectType) {
    // Clears only the matching flag; an out-of-range effectType matches no index and is ignored,
    // unlike in activateEffect.
    for (int i = 0; i < this.effectActive.length; i++)
      if (i == effectType)
        this.effectActive[i] = false;
  }

  public void drawWhirl(Graphics g)
  {
    try
    {
      this.playerAnims[1].update();
      this.playerAnims[1].draw(g, this.playerImages, this.whirlX, this.whirlY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("漩涡");
      ex.printStackTrace();
    }
  }

  public void setBlinkToHeroPosition(int x, int y)
  {
    this.blinkToHeroX = x;
    this.blinkToHeroY = y;
  }

  public void drawBlinkToHero(Graphics g)
  {
    try
    {
      this.playerAnims[2].update();
      this.playerAnims[2].draw(g, this.playerImages, this.blinkToHeroX, this.blinkToHeroY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("闪身去主角");
      ex.printStackTrace();
    }
  }

  public void setBlinkBackHeroPosition(int x, int y)
  {
    this.blinkBackHeroX = x;
    this.blinkBackHeroY = y;
  }

  public void drawBlinkBackHero(Graphics g)
  {
    try
    {
      this.playerAnims[3].update();
      this.playerAnims[3].draw(g, this.playerImages, this.blinkBackHeroX, this.blinkBackHeroY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("闪身回主角");
      ex.printStackTrace();
    }
  }

  public void setBlinkToEnemyPosition(int x, int y)
  {
    this.blinkToEnemyX = x;
    this.blinkToEnemyY = y;
  }

  public void drawBlinkToEnemy(Graphics g)
  {
    try
    {
      this.playerAnims[4].update();
      this.playerAnims[4].draw(g, this.playerImages, this.blinkToEnemyX, this.blinkToEnemyY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("闪身去敌人");
      ex.printStackTrace();
    }
  }

  public void setBlinkBackEnemyPosition(int x, int y)
  {
    this.blinkBackEnemyX = x;
    this.blinkBackEnemyY = y;
  }

  public void drawBlinkBackEnemy(Graphics g)
  {
    try
    {
      this.playerAnims[5].update();
      this.playerAnims[5].draw(g, this.playerImages, this.blinkBackEnemyX, this.blinkBackEnemyY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("闪身回敌人");
      ex.printStackTrace();
    }
  }

  public void setFightPosition(int x, int y)
  {
    this.fightX = x;
    this.fightY = y;
  }

  public void drawFight(Graphics g)
  {
    try
    {
      this.playerAnims[6].update();
      this.playerAnims[6].draw(g, this.playerImages, this.fightX, this.fightY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("打斗");
      ex.printStackTrace();
    }
  }

  public void setSkyFirePosition(int x, int y)
  {
    this.skyFireX = x;
    this.skyFireY = y;
  }

  public void drawSkyFire(Graphics g)
  {
    try
    {
      this.skillAnims[0].update();
      this.skillAnims[0].draw(g, this.skillImages, this.skyFireX, this.skyFireY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("天火");
      ex.printStackTrace();
    }
  }

  public void setSwordPosition(int x, int y)
  {
    this.swordX = x;
    this.swordY = y;
  }

  public void drawSwords(Graphics g)
  {
    try
    {
      this.skillAnims[1].update();
      this.skillAnims[1].draw(g, this.skillImages, this.swordX, this.swordY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("剑群");
      ex.printStackTrace();
    }
  }

  private void setFountainPosition(int x, int y)
  {
    this.fountainX = x;
    this.fountainY = y;
  }

  public void drawFountain(Graphics g) {
    try {
      this.skillAnims[2].update();
      this.skillAnims[2].draw(g, this.skillImages, this.fountainX, this.fountainY, 0, 0, 240, 320, null);
    } catch (Exception ex) {
      System.out.println("喷泉");
      ex.printStackTrace();
    }
  }

  private void setGlassPosition(int x, int y) {
    this.glassX = x;
    this.glassY = y;
  }

  public void drawGlass(Graphics g)
  {
    // Draws before calling update, the reverse of the other draw methods, and has no catch, so a
    // failure here leaves drawEffects by exception.
    this.glassAnims[0].draw(g, this.glassImages, this.glassX, this.glassY, 0, 0, 240, 320, null);
    this.glassAnims[0].update();
  }

  /**
   * Both listener callbacks do nothing, so a sequence ending or looping never clears its slot;
   * only deactivateEffect does.
   */
  public void onAnimEnd(AnimationEvent e)
  {
  }

  public void onAnimLoop(AnimationEvent e)
  {
  }

  public void release() {
    // Drops every sequence and image reference; any later draw or start call, or a second release,
    // throws NullPointerException because the arrays are then null.
    for (int i = 0; i < this.skillAnims.length; i++) {
      this.skillAnims[i] = null;
    }
    this.skillAnims = null;
    this.playerAnims = null;

    for (int i = 0; i < this.glassAnims.length; i++) {
      this.glassAnims[i] = null;
    }
    this.glassAnims = null;
    this.skillAnims = null;

    for (int i = 0; i < this.glassImages.length; i++)
      this.glassImages[i] = null;
    this.glassImages = null;

    for (int i = 0; i < this.playerImages.length; i++)
      this.playerImages[i] = null;
    this.playerImages = null;

    for (int i = 0; i < this.skillImages.length; i++)
      this.skillImages[i] = null;
    this.skillImages = null;
  }
}
