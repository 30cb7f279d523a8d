/*
 * Runs the player's side of a turn-based fight on a fixed 240 by 320 screen. It covers an action
 * menu, skill and item lists, enemy targeting, a timed key-press attack, an in-battle shop, revive
 * and purchase dialogs, status bars, and the victory settlement. The constructor looks up the
 * sprite sequences and images; after that updateState reads keys and paintState draws, and both
 * switch on the integer field state, with shopMode, reviveMode and subState nested inside some
 * states. Choices reach other classes through static lists (selectedSkills, selectedEnemies,
 * effectList, enemyList) and through static fields of PlayerAi and FightScene. release nulls the
 * arrays, lists and images it holds.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightUI {

	/**
	 * Set by the constructor to the opposite of GameUtil.isDemo; updateChooseAction moves the menu
	 * cursor only while it is true.
	 */
	public static boolean autoFight;
	/**
	 * Every text metric below is taken from this one small system font when the class loads, so
	 * changing its face or size moves list rows, message boxes and wrap widths together.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Measured on a single wide CJK glyph; cellWidth adds 2 pixels of spacing to it.
	 */
	public static int charWidth = FightUI.font.stringWidth("宽");
	public static int fontHeight = FightUI.font.getHeight();
	/**
	 * A quarter of the font height is added as leading; a 16 px font gives 16 + 4 = 20.
	 */
	public static int lineHeight = FightUI.fontHeight + FightUI.fontHeight / 4;
	public static int cellWidth = FightUI.charWidth + 2;
	/**
	 * Static backdrop for drawMessage and the framed dialog boxes; it is only set once a FightUI
	 * has been constructed, so the static drawMessage depends on that.
	 */
	public static Image panelImage;
	private Animation animation;
	/**
	 * Eleven sequences looked up by name in the constructor. By their use here, slot 0 is the top
	 * time bar, 1 the animated menu highlight, 2 the menu art, 4 the background of every gauge,
	 * and 5, 8 and 9 the HP, CT and rage fills. Slot 6 is the target marker, 7 the QTE box, and 10
	 * the bottom bar whose height sets dragonHeight.
	 */
	private AnimationEvent[] uiSprites;
	/**
	 * Indexed by digit value; drawQte shows the entry at randomKey inside the QTE box.
	 */
	private AnimationEvent[] digitSprites;
	/**
	 * Static, so it stays reachable through the class after this instance until release sets it to
	 * null; twelve sequences looked up by name.
	 */
	public static AnimationEvent[] hitSprites;
	/**
	 * Digit glyphs for drawGauge; every digit value passed to it must be 0 to 9 or the array
	 * lookup throws.
	 */
	private AnimationEvent[] hpDigitSprites;
	private AnimationEvent dividerSprite;
	private AnimationEvent[] portraitSprites;
	/**
	 * Seven icons chosen per enemy row by FightScene.enemyTypes[i], which must therefore hold
	 * values 0 to 6.
	 */
	private AnimationEvent[] enemySprites;
	private MapObjectData[] bagItems;
	private MapObjectData[] shopItems;
	private MapObjectData[] allItems;
	private GameState player;
	private Random random;
	private FightScene scene;
	/**
	 * randomKey is the key the QTE asks for. updateAttackKey picks it once while randomReady is
	 * false, and finishTurn and the normal attack path clear randomReady so the next QTE draws a
	 * new key.
	 */
	private int randomKey;
	private boolean randomReady;
	/**
	 * targeting makes paintState overlay the QTE box. canIncrease and canDecrease are recomputed
	 * by drawShop in quantity mode from buyCount and ownedCount.
	 */
	public boolean targeting, canDecrease, canIncrease;
	/**
	 * These four prompt flags are drawn after everything else in paintState, so a raised prompt
	 * covers whatever panel the current state shows.
	 */
	public boolean showSkillPrompt, showRepeatPrompt;
	public boolean showEnemyPrompt, showTargetPrompt;
	boolean loaded = false;
	public Image arrowImage, coinImage;
	private String[] actionNames = { "普通", "技能", "物品", "逃跑", "灭" };
	public String[] wrappedNotice;
	public Random rand;
	/**
	 * Fighter whose units form the skill list; unit 0 is never listed, so skill rows run from 1 to
	 * getUnitCount() - 1. Its player field supplies HP, CT and energy for the bars.
	 */
	private Fighter battleState;
	private EnemyActor[] enemies;
	/**
	 * Sheets handed to every Frame.draw call in this class.
	 */
	private Image[] spriteSheets;
	private Image rightArrow, leftArrow;
	public Image cursorLeft, cursorRight, titleImage, attackImage;
	public FrameSet[] enemyTemplates;
	public RectData[] weaponTemplates;
	/**
	 * Filled in step: each confirmed skill is followed by one chosen enemy, and the back actions
	 * clear both. Static, so other classes read the current choice without a reference to this
	 * object.
	 */
	public static IntVector selectedSkills;
	/**
	 * effectList holds NumberDisplay entries that drawEffects draws and drops once they turn
	 * invisible; enemyList receives every enemy from the constructor in array order.
	 */
	public static ObjectVector selectedEnemies, effectList, enemyList;
	public ObjectVector pendingList;
	public ObjectVector battleLog;
	/**
	 * skillTimer gives the QTE 10000 ms and blinkTimer gives each end-of-battle notice and the
	 * defeat message 700 ms; both are polled through getRemaining and restarted with reset.
	 */
	private CountdownTimer skillTimer, blinkTimer;
	private int[] barOffsets;
	/**
	 * Screen mode shared by paintState and updateState: 0 action menu, 1 skill list, 2 skill
	 * target, 3 attack target, 5 items, 6 shop, 7 death, 8 victory notices, 9 end, 10 status text,
	 * 11 notice purchase, 13 and 14 flee result, 15 defeat. 100 and 10000 have no case in either
	 * switch, so while they hold, this class draws only the overlays and reads no keys.
	 */
	public int state = 100;
	/**
	 * Named copies of the mode numbers 0 to 15, assigned in the constructor; the switches below
	 * use literal numbers.
	 */
	public final int modeIdle, modeSkill, modeTarget, modeMove, modeAttack, modeDefend;
	public final int modeItem, modeShop, modeLoot, modeRevive, modeBuy, modeFlee;
	public final int modeResult, modeEnd, modeSummary, modeWait;
	/**
	 * Step inside state 11: 0 runs the purchase, 1 shows success, 2 shows failure.
	 */
	public int subState;
	/**
	 * cursorIndex is the highlighted skill unit and starts at 1 because unit 0 is not listed;
	 * menuIndex picks one of the six barPositions; enemyIndex is the targeted enemy; lootCursor
	 * and shopIndex are the item and shop cursors.
	 */
	private int enemyCount, cursorIndex, spareA, menuIndex, enemyIndex;
	private int lootCursor, spareB, shopIndex, dragonHeight;
	public final int kindNormal, kindSkill, kindItem, kindFlee, kindMagic, kindSpecial;
	/**
	 * 0 draws the hero's CT, HP and rage bars with the portrait; 1 draws one HP row per enemy
	 * instead.
	 */
	public int paintMode;
	private final int lowBound, highBound;
	int stepCount, noticeIndex, textScroll;
	/**
	 * shopMode steps through the shop: 0 list, 1 action menu, 2 details, 3 quantity, 4 message, 5
	 * purchase, 6 failure, 7 success.
	 */
	public int shopMode, menuSelect, buyCount, totalPrice, ownedCount;
	public int reviveMode;
	public String statusText, lastText;
	public boolean ready;
	int pendingAction;
	public String message;
	String[] battleMessages;
	public boolean awaitingNotice;
	public int gold, expGained;
	public boolean leveledUp;
	public int oldLevel;
	/**
	 * Screen positions of the highlight frame for the six menu entries; menuIndex wraps across
	 * this length and chooseAction handles actions 0 to 5.
	 */
	public int[][] barPositions;
	public boolean warningActive, needMoreCt;
	/**
	 * Rows that fit a 140 px list area, each a font height plus 5 px tall; a 15 px font gives 140
	 * / 20 = 7.
	 */
	public int maxVisible;
	public String warningText;
	/**
	 * Scrolling windows for the item list (list fields), the shop (shop fields) and the skill list
	 * (visibleStart to visibleEnd with skillOffset). Each offset counts rows scrolled past as a
	 * negative number added to the row index when drawing, and the Sub fields hold the cursor's
	 * row within its window.
	 */
	public int listStart, listEnd, listOffset, listSub, shopStart, shopEnd;
	public int shopOffset, shopSub, visibleEnd, skillOffset, visibleStart, subCursor;
	public boolean firstFrame;
	public String[] itemText;
	public boolean pendingNotice;
	/**
	 * Gold credited to the player by each completed purchase in shop mode 5.
	 */
	public int rewardGold;
	/** Steps of the enemy action now running; EnemyActor counts them. */
	public int enemyActionStep;

	/**
	 * Nulls the arrays, their elements, the timers and the lists so the fight's sprites and images
	 * can be collected. It reads each array's length first, so it needs a constructor that
	 * finished loading and may run only once. The static fields it clears are seen as null by any
	 * code reading them through FightUI afterwards.
	 */
	public void release() {
		this.animation = null;
		for (int i = 0; i < this.uiSprites.length; i++) {
			this.uiSprites[i] = null;
		}
		this.uiSprites = null;
		for (int i = 0; i < this.digitSprites.length; i++) {
			this.digitSprites[i] = null;
		}
		this.digitSprites = null;
		for (int i = 0; i < FightUI.hitSprites.length; i++) {
			FightUI.hitSprites[i] = null;
		}
		FightUI.hitSprites = null;
		for (int i = 0; i < this.hpDigitSprites.length; i++) {
			this.hpDigitSprites[i] = null;
		}
		this.hpDigitSprites = null;
		this.dividerSprite = null;
		for (int i = 0; i < this.portraitSprites.length; i++) {
			this.portraitSprites[i] = null;
		}
		this.portraitSprites = null;

		this.random = null;
		this.battleState = null;
		for (int i = 0; i < this.enemies.length; i++) {
			this.enemies[i] = null;
		}
		this.enemies = null;
		for (int i = 0; i < this.spriteSheets.length; i++) {
			this.spriteSheets[i] = null;
		}
		this.spriteSheets = null;

		FightUI.selectedSkills = null;
		FightUI.selectedEnemies = null;
		FightUI.effectList = null;
		FightUI.enemyList = null;
		this.pendingList = null;
		this.skillTimer = null;
		this.blinkTimer = null;
		this.barOffsets = null;
		this.rand = null;
		this.leftArrow = null;
		this.rightArrow = null;
		this.weaponTemplates = null;
		this.coinImage = null;
	}

	/**
	 * Stores the battle objects, then looks up every sprite sequence by name and loads the images.
	 * stepCount rises as the lookups proceed; if any step throws, the catch reports how far
	 * loading got, and fields assigned after the failing step stay null.
	 */
	public FightUI(Fighter fighter, Image[] images, EnemyActor[] enemies, Animation animation,
			MapObjectData[] bag, MapObjectData[] shop, MapObjectData[] all, GameState gameState,
			FrameSet[] templates, RectData[] weapons, FightScene scene) {
		this.modeIdle = 0;
		this.modeSkill = 1;
		this.modeTarget = 2;
		this.modeMove = 3;
		this.modeAttack = 4;
		this.modeDefend = 5;
		this.modeItem = 6;
		this.modeShop = 7;
		this.modeLoot = 8;
		this.modeRevive = 9;
		this.modeBuy = 10;
		this.modeFlee = 11;
		this.modeResult = 12;
		this.modeEnd = 13;
		this.modeSummary = 14;
		this.modeWait = 15;

		this.cursorIndex = 1;
		this.spareA = 0;
		this.menuIndex = 0;
		this.enemyIndex = 0;
		this.lootCursor = 0;
		this.spareB = 0;
		this.shopIndex = 0;
		this.kindNormal = 0;
		this.kindSkill = 1;
		this.kindItem = 2;
		this.kindFlee = 3;
		this.kindMagic = 4;
		this.kindSpecial = 5;
		this.paintMode = 0;
		this.lowBound = 0;
		this.highBound = 1;
		this.buyCount = 1;
		this.lastText = "";
		this.pendingAction = -1;
		this.awaitingNotice = true;
		this.gold = 0;
		this.expGained = 0;
		this.leveledUp = false;
		this.oldLevel = 0;
		// One (x, y) pair per action menu entry, used by drawSkillMenu to place the highlight.
		this.barPositions = new int[][] { { 107, 50 }, { 93, 81 }, { 91, 112 }, { 92, 140 }, { 97, 175 },
				{ 115, 202 } };
		this.maxVisible = 140 / (FightUI.font.getHeight() + 5);
		this.listStart = 0;
		this.listEnd = 0;
		this.listOffset = 0;
		this.listSub = 0;
		this.shopStart = 0;
		this.shopEnd = 0;
		this.shopOffset = 0;
		this.shopSub = 0;
		this.visibleEnd = 0;
		this.skillOffset = 0;
		this.visibleStart = 1;
		this.subCursor = 1;
		this.firstFrame = true;
		this.pendingNotice = false;
		this.rewardGold = 9999;

		this.scene = scene;
		this.state = 100;
		this.pendingAction = -1;
		this.battleState = fighter;
		this.spriteSheets = images;
		this.animation = animation;
		// enemyCount is taken from the array length here; the rest of the class indexes enemies
		// directly.
		this.enemyCount = enemies.length;
		this.enemies = enemies;
		this.shopItems = shop;
		this.allItems = all;
		this.player = gameState;
		this.enemyTemplates = templates;
		this.weaponTemplates = weapons;
		this.bagItems = bag;
		System.out.println("SKILLATTACK" + this.showRepeatPrompt);
		// Demo mode locks the menu cursor through autoFight; see updateChooseAction.
		if (GameUtil.isDemo) {
			FightUI.autoFight = false;
		} else {
			FightUI.autoFight = true;
		}
		this.firstFrame = false;
		try {
			this.awaitingNotice = true;
			// stepCount counts finished loading steps; the catch block prints it with the
			// exception.
			stepCount++;
			this.uiSprites = new AnimationEvent[11];
			stepCount++;
			this.uiSprites[0] = animation.findSequence("时间条");
			stepCount++;
			this.uiSprites[1] = animation.findSequence("框");
			stepCount++;
			this.uiSprites[2] = animation.findSequence("界面");
			stepCount++;
			this.uiSprites[3] = animation.findSequence("技能栏");
			stepCount++;
			this.uiSprites[4] = animation.findSequence("血框");
			this.uiSprites[5] = animation.findSequence("红血条");
			this.uiSprites[8] = animation.findSequence("绿血条");
			this.uiSprites[9] = animation.findSequence("蓝血条");
			this.uiSprites[6] = animation.findSequence("箭头");
			stepCount++;
			this.uiSprites[7] = animation.findSequence("QTE");
			stepCount++;
			this.uiSprites[10] = animation.findSequence("龙");

			this.digitSprites = new AnimationEvent[10];
			stepCount++;
			// The digit tables are filled by value, so digitSprites[n] holds the sequence named
			// after the numeral n.
			this.digitSprites[0] = animation.findSequence("0");
			stepCount++;
			this.digitSprites[1] = animation.findSequence("1");
			stepCount++;
			this.digitSprites[2] = animation.findSequence("2");
			stepCount++;
			this.digitSprites[3] = animation.findSequence("3");
			stepCount++;
			this.digitSprites[4] = animation.findSequence("4");
			stepCount++;
			this.digitSprites[5] = animation.findSequence("5");
			stepCount++;
			this.digitSprites[6] = animation.findSequence("6");
			stepCount++;
			this.digitSprites[7] = animation.findSequence("7");
			stepCount++;
			this.digitSprites[8] = animation.findSequence("8");
			stepCount++;
			this.digitSprites[9] = animation.findSequence("9");
			stepCount++;

			FightUI.hitSprites = new AnimationEvent[12];
			FightUI.hitSprites[0] = animation.findSequence("h0");
			FightUI.hitSprites[1] = animation.findSequence("h1");
			FightUI.hitSprites[2] = animation.findSequence("h2");
			FightUI.hitSprites[3] = animation.findSequence("h3");
			FightUI.hitSprites[4] = animation.findSequence("h4");
			FightUI.hitSprites[5] = animation.findSequence("h5");
			FightUI.hitSprites[6] = animation.findSequence("h6");
			FightUI.hitSprites[7] = animation.findSequence("h7");
			FightUI.hitSprites[8] = animation.findSequence("h8");
			FightUI.hitSprites[9] = animation.findSequence("h9");
			FightUI.hitSprites[10] = animation.findSequence("miss");
			FightUI.hitSprites[11] = animation.findSequence("暴击");

			this.hpDigitSprites = new AnimationEvent[10];
			this.hpDigitSprites[0] = animation.findSequence("血值0");
			this.hpDigitSprites[1] = animation.findSequence("血值1");
			this.hpDigitSprites[2] = animation.findSequence("血值2");
			this.hpDigitSprites[3] = animation.findSequence("血值3");
			this.hpDigitSprites[4] = animation.findSequence("血值4");
			this.hpDigitSprites[5] = animation.findSequence("血值5");
			this.hpDigitSprites[6] = animation.findSequence("血值6");
			this.hpDigitSprites[7] = animation.findSequence("血值7");
			this.hpDigitSprites[8] = animation.findSequence("血值8");
			this.hpDigitSprites[9] = animation.findSequence("血值9");

			this.enemySprites = new AnimationEvent[7];
			this.enemySprites[0] = animation.findSequence("山贼");
			this.enemySprites[1] = animation.findSequence("云凌大将");
			this.enemySprites[2] = animation.findSequence("景轩");
			this.enemySprites[3] = animation.findSequence("狂化景轩");
			this.enemySprites[4] = animation.findSequence("士兵");
			this.enemySprites[5] = animation.findSequence("石灵");
			this.enemySprites[6] = animation.findSequence("野兽");

			this.dividerSprite = animation.findSequence("分割线");

			this.portraitSprites = new AnimationEvent[3];
			this.portraitSprites[0] = animation.findSequence("怪物头像");
			this.portraitSprites[1] = animation.findSequence("主角头像");
			this.portraitSprites[2] = animation.findSequence("主角CG");

			this.rightArrow = GameUtil.loadImage("/us_53.bins");
			this.leftArrow = GameUtil.loadImage("/us_52.bins");
			this.cursorLeft = GameUtil.loadImage("/us_51.bins");
			this.cursorRight = GameUtil.loadImage("/us_60.bins");

			FightUI.selectedSkills = new IntVector();
			FightUI.selectedEnemies = new ObjectVector();
			FightUI.effectList = new ObjectVector();
			this.pendingList = new ObjectVector();
			FightUI.enemyList = new ObjectVector();
			this.battleLog = new ObjectVector();
			this.rand = new Random();
			// enemyList mirrors the enemies array in the same order.
			for (int i = 0; i < enemies.length; i++) {
				FightUI.enemyList.add(enemies[i]);
			}

			this.skillTimer = new CountdownTimer(10000L);
			this.blinkTimer = new CountdownTimer(700L);
			this.random = new Random();
			// Resets the QTE sequence before it is first shown.
			this.uiSprites[7].reset();
			// FightScene.startLabel is set to each path just before that image is loaded.
			FightScene.startLabel = "/us_02.bins";
			FightUI.panelImage = GameUtil.loadImage("/us_02.bins");
			FightScene.startLabel = "//us_23.bins";
			this.arrowImage = GameUtil.loadImage("/us_23.bins");
			FightScene.startLabel = "/us_24.bins";
			this.coinImage = GameUtil.loadImage("/us_24.bins");
			FightScene.startLabel = "/us_xuanze.bins";
			this.titleImage = GameUtil.loadImage("/us_xuanze.bins");
			FightScene.startLabel = "/us_gongji.bins";
			this.attackImage = GameUtil.loadImage("/us_gongji.bins");
			this.ready = false;

			// The bottom bar's frame height anchors every gauge: HP at 320 - dragonHeight, CT 15
			// px lower, rage 30 px lower, and enemy rows at i * 15 below the HP position.
			this.dragonHeight = this.uiSprites[10].getSprite().getCurrentFrame().height;

		} catch (Exception ex) {
			// A failure here is logged and shown as an alert instead of propagating, so the caller
			// still receives the object.
			FightScene.log("战斗UI 加载错误" + this.stepCount, 0);
			MainMidlet.showAlert("战斗UI 加载错误" + this.stepCount + "" + ex);
		}

	}

	/**
	 * Draws the enemy portrait at x with its top at the time bar frame's height, so it sits just
	 * under the bar.
	 */
	public void drawMonsterHead(Graphics g, int x, int y) {
		Frame timerFrame = this.uiSprites[0].getSprite().getCurrentFrame();
		this.portraitSprites[0].getSprite().getCurrentFrame().draw(g, this.spriteSheets, x, timerFrame.height, 0, 0,
				240, 320, null, null);
	}

	/**
	 * Same placement as drawMonsterHead, using the hero portrait.
	 */
	public void drawHeroHead(Graphics g, int x, int y) {
		Frame timerFrame = this.uiSprites[0].getSprite().getCurrentFrame();
		this.portraitSprites[1].getSprite().getCurrentFrame().draw(g, this.spriteSheets, x, timerFrame.height, 0, 0,
				240, 320, null, null);
	}

	/**
	 * Returns the x that centres the hero portrait on the time bar's right edge; a 240 px bar and
	 * a 60 px portrait give 240 - 30 = 210.
	 */
	public int getHeroHeadX() {
		Frame timerFrame = this.uiSprites[0].getSprite().getCurrentFrame();
		Frame heroHeadFrame = this.portraitSprites[1].getSprite().getCurrentFrame();
		return timerFrame.width - heroHeadFrame.width / 2;
	}

	/**
	 * Centres the QTE box on (120, 160) and draws the required digit inside it; the box advances
	 * one animation step per call.
	 */
	public void drawQte(Graphics g) {
		Frame qteFrame = this.uiSprites[7].getSprite().getCurrentFrame();
		this.uiSprites[7].update();
		this.uiSprites[7].draw(g, this.spriteSheets, 120 - (qteFrame.width >> 1), 160 - (qteFrame.height >> 1), 0, 0,
				240, 320, null);
		// Because - binds tighter than >>, the digit's x is the box's left plus (boxWidth -
		// digitWidth) / 2, which centres it; its y is the box top plus the frame's offsetY.
		Frame digitFrame = this.digitSprites[this.randomKey].getSprite().getCurrentFrame();
		digitFrame.draw(g, this.spriteSheets,
				120 - (qteFrame.width >> 1) + (qteFrame.width - digitFrame.width >> 1),
				160 - (qteFrame.height >> 1) + qteFrame.offsetY, 0, 0, 240, 320, null, null);
	}

	/**
	 * Draws the panel for the current state, then the QTE box and any prompt flags on top. Some
	 * cases change the scene as well: 8 and 15 run blinkTimer and can stop FightScene, and 9 stops
	 * it at once. The clip is first reset to the whole screen because other painters narrow it.
	 */
	public void paintState(Graphics g) {
		g.setFont(FightUI.font);
		g.setClip(0, 0, 240, 320);
		Frame ptr;
		switch (this.state) {
		case 0:
			drawSkillMenu(g);
			this.paintMode = 0;
			break;
		case 1:
			drawSkillList(g);
			this.paintMode = 0;
			break;
		case 2:
			// Target marker centred on the enemy's targetX and stacked above the enemy's current
			// frame; with targetY 200, a 60 px frame and a 10 px marker its top is at 130.
			ptr = this.uiSprites[6].getSprite().getCurrentFrame();
			ptr.draw(g, this.spriteSheets, this.enemies[this.enemyIndex].targetX - (ptr.width >> 1),
					this.enemies[this.enemyIndex].targetY
							- this.enemies[this.enemyIndex].getAnimator().getSprite().getCurrentFrame().height
							- ptr.height,
					0, 0, 240, 320, null, null);
			// Switches the bars to enemy HP rows while a skill target is chosen.
			this.paintMode = 1;
			break;
		case 3:
			ptr = this.uiSprites[6].getSprite().getCurrentFrame();
			ptr.draw(g, this.spriteSheets, this.enemies[this.enemyIndex].targetX - (ptr.width >> 1),
					this.enemies[this.enemyIndex].targetY
							- this.enemies[this.enemyIndex].getAnimator().getSprite().getCurrentFrame().height
							- ptr.height,
					0, 0, 240, 320, null, null);
			break;
		case 5:
			drawItemList(g);
			break;
		case 6:
			drawShop(g);
			break;
		case 7:
			// Death dialog: 0 announces the death, 1 shows the purchase notice wrapped to 220 px
			// again on each frame, and 2 and 3 show the result held in message.
			switch (this.reviveMode) {
			case 0:
				this.message = "人物死亡";
				drawMessage(g, this.message);
				break;
			case 1:
				this.itemText = wrapText(GameUtil.msgPrefix + GameUtil.msgSuffix, 220, FightUI.font);
				FightScene.game.drawStatus(this.itemText);
				break;
			case 2:
				drawMessage(g, this.message);
				break;
			case 3:
				drawMessage(g, this.message);
				break;
			}
			break;
		case 8:
			// settleBattle runs only while awaitingNotice is set, and it clears that flag, so
			// rewards are paid on one frame only.
			if (this.awaitingNotice) {
				this.battleMessages = settleBattle();
			}
			GameCanvas.drawFramedImage(g, FightUI.panelImage, 45, 145, 150, 30);
			g.setColor(0);
			// Messages are shown one at a time, centred in the same box drawMessage uses.
			g.drawString(this.battleMessages[this.noticeIndex],
					120 - FightUI.font.stringWidth(this.battleMessages[this.noticeIndex]) / 2,
					145 + (30 - FightUI.font.getHeight() >> 1), 0);
			this.blinkTimer.pause();
			// When blinkTimer runs down the next message is shown; after the last one frameIndex
			// is set to 0 and FightScene stops. The confirm key in updateState can also advance
			// before the timer.
			if (this.blinkTimer.getRemaining() == 0L) {
				this.blinkTimer.reset();
				if (this.noticeIndex < this.battleMessages.length - 1) {
					this.noticeIndex++;
				} else {
					FightScene.frameIndex = 0;
					FightScene.running = false;
				}
			}

			break;
		case 9:
			FightScene.running = false;
			break;
		case 10:
			drawMessage(g, this.statusText);
			break;
		case 11:
			switch (this.subState) {
			case 0:
				FightScene.game.drawStatus(this.wrappedNotice);
				break;
			case 1:
				drawMessage(g, this.message);
				break;
			case 2:
				drawMessage(g, this.message);
				break;
			}
			break;
		case 13:
			// Both flee results show one refusal text when fleeing is forbidden, and updateState
			// then returns to the menu.
			if (GameCanvas.fleeForbidden) {
				drawMessage(g, "该战斗禁止逃跑");
			} else {
				drawMessage(g, "逃跑成功");
			}
			break;
		case 14:
			if (GameCanvas.fleeForbidden) {
				drawMessage(g, "该战斗禁止逃跑");
			} else {
				drawMessage(g, "逃跑失败");
			}
			break;
		case 15:
			// The defeat message stays until blinkTimer runs down or select is pressed; either
			// path calls quitBattle.
			this.blinkTimer.pause();
			if (this.blinkTimer.getRemaining() == 0L) {
				this.blinkTimer.reset();
				quitBattle();
			}
			drawMessage(g, "战斗失败");
			break;
		}

		// Overlays are drawn last in this order, so a later prompt covers an earlier one in the
		// shared message box.
		if (this.targeting) {
			drawQte(g);
		}
		if (this.showSkillPrompt) {
			drawMessage(g, "请选择技能");
		}
		if (this.showRepeatPrompt) {
			drawMessage(g, "请继续选择技能");
		}
		if (this.showEnemyPrompt) {
			drawMessage(g, "请选择敌人");
		}
		if (this.showTargetPrompt) {
			drawMessage(g, "请上下选择敌人");
		}
	}

	/**
	 * Pays out the victory and returns the notice lines: a win line, each dropped item and weapon,
	 * total experience and gold, each level gained, and an end line. enemyTemplates is indexed by
	 * enemy position, so it needs at least as many entries as enemies. Gold and experience add
	 * onto the gold and expGained fields, so both must be zero before the call.
	 */
	public String[] settleBattle() {

		this.battleLog.add("战斗胜利");
		for (int i = 0; i < this.enemies.length; i++) {
			// Item drops: each entry pairs an item index in frames with a percent chance in
			// tileIndices, tested against GameUtil.randomInt(0, 99). A chance of exactly 100 lets
			// the scan go on; any other successful drop ends it, so an enemy gives at most one
			// such item and skips the entries after it.
			for (int j = 0; j < this.enemyTemplates[i].frames.length; j++) {
				System.out.println("物品-" + this.allItems[this.enemyTemplates[i].frames[j]].name);
				if (GameUtil.randomInt(0, 99) < this.enemyTemplates[i].tileIndices[j]) {
					this.battleLog.add("物品-" + this.allItems[this.enemyTemplates[i].frames[j]].name);
					this.player.addItem(this.enemyTemplates[i].frames[j], 1);
					if (this.enemyTemplates[i].tileIndices[j] == 100) {
						continue;
					}
					break;
				}
			}
			// Weapons follow the same rule, with chances in attackFrames and weapon indices in
			// collisionMasks.
			for (int j = 0; j < this.enemyTemplates[i].attackFrames.length; j++) {
				if (GameUtil.randomInt(0, 99) < this.enemyTemplates[i].attackFrames[j]) {
					System.out.println(
							"物品-" + this.weaponTemplates[this.enemyTemplates[i].collisionMasks[j]].name);
					this.battleLog.add("武器-" + this.weaponTemplates[this.enemyTemplates[i].collisionMasks[j]].name);
					this.player.addEquipment(this.enemyTemplates[i].collisionMasks[j], 1);
					if (this.enemyTemplates[i].attackFrames[j] == 100) {
						continue;
					}
					break;
				}
			}

			// Experience: at or below the enemy's minLevel the hero gets expReward * 10; above it,
			// expReward * expScale is divided by the level gap, with 1 as the floor. With
			// expReward 30, expScale 2, level 5 and minLevel 3 that is 60 / 2 = 30.
			if (this.player.members[0].level <= this.enemyTemplates[i].minLevel) {

				this.expGained += this.enemyTemplates[i].expReward * 10;

			} else {
				int expGain = this.enemyTemplates[i].expReward * GameUtil.expScale
						/ (this.player.members[0].level - this.enemyTemplates[i].minLevel);
				if (expGain <= 0) {
					expGain = 1;
				}
				this.expGained += expGain;

			}

			// Gold uses the same split: goldReward * (goldScale + 1) * 100 at or below minLevel,
			// otherwise goldReward * (goldScale + 1) over the level gap, with 1 as the floor.
			// goldReward 5 and goldScale 1 give 1000, or 10 / 2 = 5 with a gap of 2.
			if (this.player.members[0].level <= this.enemyTemplates[i].minLevel) {

				this.gold = this.gold + this.enemyTemplates[i].goldReward * (GameUtil.goldScale + 1) * 100;

			} else {

				int goldGain = this.enemyTemplates[i].goldReward * (GameUtil.goldScale + 1)
						/ (this.player.members[0].level - this.enemyTemplates[i].minLevel);
				if (goldGain <= 0) {
					goldGain = 1;
				}
				this.gold += goldGain;

			}
			FightScene.log("moeny" + this.gold + i, 0);

		}

		this.battleLog.add("经验" + this.expGained);
		this.battleLog.add("金钱" + this.gold);
		// The purse is capped: a sum at or above 9999999 sets it to exactly that value.
		if (this.player.gold + this.gold < 9999999) {
			this.player.gold += this.gold;
		} else {
			this.player.gold = 9999999;
		}
		// Experience is added before levels are checked, so all of it counts toward the
		// thresholds.
		this.player.members[0].exp += this.expGained;

		this.oldLevel = this.player.members[0].level;
		// Each pass compares exp with the threshold for the current level and raises the level by
		// at most one. Several level-ups can therefore happen in one settlement. The hero stops
		// rising at levelThresholds.length - 1; leveledUp tells whether this settlement raised him.
		for (int p = this.player.members[0].level; p < GameUtil.levelThresholds.length; p++) {
			if (this.player.members[0].level >= GameUtil.levelThresholds.length - 1) {
				this.leveledUp = this.player.members[0].level > this.oldLevel;
				break;
			}
			if (this.player.members[0].exp >= GameUtil.levelThresholds[this.player.members[0].level]) {
				this.player.members[0].level++;
				// Each level gained also adds 5 to GameUtil.levelHpBonus and 1 to
				// GameUtil.levelCount.
				GameUtil.levelHpBonus += 5;
				GameUtil.levelCount++;

				this.leveledUp = true;
				this.battleLog.add("您以升到" + this.player.members[0].level + "级");
			}

		}
		this.battleLog.add("战斗结束");
		// Cleared so paintState does not settle again on the next frame.
		this.awaitingNotice = false;
		String[] messages = new String[this.battleLog.count()];
		for (int i = 0; i < this.battleLog.count(); i++) {
			messages[i] = (String) this.battleLog.get(i);

		}
		return messages;
	}

	/**
	 * Draws and advances each floating number, removing those that report invisible; the index
	 * steps back after a removal so the element moved into that slot is not skipped.
	 */
	public void drawEffects(Graphics g) {
		for (int i = 0; i < FightUI.effectList.count(); i++) {
			NumberDisplay effect = (NumberDisplay) FightUI.effectList.get(i);
			effect.draw(g, this.spriteSheets);
			effect.update();
			if (!effect.visible) {
				FightUI.effectList.removeAt(i--);
			}
		}
	}

	/**
	 * Stores in remainingCt what would be left of maxCt after the highlighted skill's CT; called
	 * whenever cursorIndex changes.
	 */
	private void updateCt() {
		this.battleState.remainingCt = this.battleState.maxCt - this.battleState.getUnit(this.cursorIndex).ct;
	}

	/**
	 * Rejects a skill whose value is already in selectedSkills by raising a warning and adding
	 * nothing. In demo mode the warning asks for the attack key instead once every listed skill
	 * and an enemy for each are chosen, and the same hint appears after an add that completes that
	 * set.
	 */
	private void selectSkill(int skillId) {
		for (int i = 0; i < FightUI.selectedSkills.size(); i++) {
			if (FightUI.selectedSkills.get(i) == skillId) {
				if (!GameUtil.isDemo) {
					this.warningText = "请重新选择技能";
				} else {
					if (FightUI.selectedSkills.size() == this.battleState.getUnitCount() - 1
							&& FightUI.selectedEnemies.count() == this.battleState.getUnitCount() - 1) {
						this.warningText = "请按左软键攻击";
					} else
						this.warningText = "请重新选择技能";
				}
				this.warningActive = true;
				return;
			}
		}
		FightUI.selectedSkills.add(this.battleState.getUnit(skillId).id);

		if (GameUtil.isDemo) {
			if (FightUI.selectedSkills.size() == this.battleState.getUnitCount() - 1
					&& FightUI.selectedEnemies.count() == this.battleState.getUnitCount() - 1) {
				this.warningText = "请按左软键攻击";
				this.warningActive = true;
			}
		}

	}

	private void clearSelectedSkills() {
		FightUI.selectedSkills.clear();
	}

	private void addSelectedEnemy(int enemyIndex) {
		FightUI.selectedEnemies.add(this.enemies[enemyIndex]);
	}

	private void clearSelectedEnemies() {
		FightUI.selectedEnemies.clear();
	}

	private boolean hasSelectedEnemies() {
		return FightUI.selectedEnemies.count() != 0;
	}

	/**
	 * Acts on a menu entry: 0 attack target, 1 skill list, 2 items, 3 shop, 4 flee roll, 5
	 * purchase notice. Entries that find nothing to show go to state 10 with a status line.
	 */
	public void chooseAction(int action) {
		switch (action) {
		case 0:
			// Starts target selection on the enemy after the current one.
			this.state = 3;
			nextEnemy();
			// This loop skips enemies whose hp is 0 or below. At least one enemy must have
			// hp > 0, or the loop never ends. The same rule holds everywhere nextEnemy or
			// prevEnemy is looped.
			while (this.enemies[this.enemyIndex].hp <= 0) {
				nextEnemy();
			}
			this.paintMode = 1;
			break;
		case 1:
			// The list needs a unit besides unit 0; visibleEnd caps the window at maxVisible rows,
			// or at the last skill when fewer exist.
			if (this.battleState.getUnitCount() > 1) {
				this.state = 1;
				if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
					this.visibleEnd = (this.battleState.getUnitCount() - 1);
				} else {
					this.visibleEnd = this.maxVisible;
				}
				updateCt();
			} else {
				this.state = 10;
				this.statusText = "没有学习技能";
			}

			break;
		case 2:
			// Builds the battle bag in two passes: count the bag entries whose item category is 0,
			// then copy those items in bag order. Items of other categories do not appear in the
			// battle item list.
			int num = 0;
			System.out.println(this.player.bagIndexes.length);
			for (int i = 0; i < MapObjectData.objects.length; i++) {
				System.out.println(MapObjectData.objects[i].name);

			}
			for (int i = 0; i < this.player.bagIndexes.length; i++) {
				if (MapObjectData.objects[this.player.bagIndexes[i]].category == 0) {
					num++;
				}
			}
			MapObjectData[] bagKind = new MapObjectData[num];
			System.out.println("----------------------------------");
			int index = 0;
			System.out.println(bagKind.length);
			for (int i = 0; i < this.player.bagIndexes.length; i++) {
				if (MapObjectData.objects[this.player.bagIndexes[i]].category == 0) {
					bagKind[index] = MapObjectData.objects[this.player.bagIndexes[i]];
					System.out.println("背包：" + bagKind[index].name);
					index++;
				}
			}
			this.bagItems = bagKind;
			// An empty battle bag shows a status line instead of an empty list.
			if (this.bagItems.length > 0) {
				this.state = 5;
				if (this.bagItems.length < this.maxVisible) {
					this.listEnd = this.bagItems.length;
				} else {
					this.listEnd = this.maxVisible;
				}
			} else {
				this.state = 10;
				this.statusText = "您没有物品";
			}

			break;
		case 3:
			// The shop opens with a window of up to maxVisible rows starting at the top.
			this.state = 6;
			if (this.shopItems.length < this.maxVisible) {
				this.shopEnd = this.shopItems.length;
			} else {
				this.shopEnd = this.maxVisible;
			}
			break;
		case 4:

			// The flee attempt succeeds only when the roll is below 20. States 13 and 14 show the
			// result. When GameCanvas.fleeForbidden is set, fleeing is refused and confirming returns
			// to the menu.
			if (GameUtil.randomInt(0, 100) < 20) {
				this.state = 13;

			} else {
				this.state = 14;

			}
			break;
		case 5:
			// The notice is wrapped to 210 px once here, and paintState draws it from
			// wrappedNotice.
			this.state = 11;
			this.wrappedNotice = wrapText(GameUtil.msgPrefix2 + GameUtil.msgSuffix, 210, FightUI.font);
			break;
		}
	}

	/**
	 * Reads keys for the current state. Key masks 1 and 16 move the list cursors back and forward,
	 * 256 confirms in lists, 4096 acts as the second confirm in the skill list, and
	 * isSelectPressed and isBackPressed confirm and cancel in the dialogs.
	 */
	public void updateState() {
		switch (this.state) {
		case 0:
			updateChooseAction();
			break;
		case 1:
			updateSkillList();
			break;
		case 2:
			updateSkillTarget();
			break;
		case 3:
			updateTargetSelect();
			break;
		case 5:
			updateItemMenu();
			break;
		case 6:
			updateShop();
			break;
		case 7:
			updateRevive();
			break;
		case 8:
			// During victory notices the confirm key skips ahead once settlement has run, but
			// never past the last line.
			if (MainCanvas.isPressed(256)) {
				if ((!this.awaitingNotice) && (this.noticeIndex < this.battleMessages.length - 1)) {
					this.noticeIndex += 1;
				}
			}
			break;
		case 10:
			if (MainCanvas.isSelectPressed())
				this.state = 0;
			break;
		case 11:
			updateBuyNotice();
			break;
		case 13:
			if (MainCanvas.isSelectPressed()) {
				// A successful flee stops the fight scene; a forbidden one returns to the menu.
				if (GameCanvas.fleeForbidden) {
					this.state = 0;
				} else {
					FightScene.running = false;
				}
			}
			break;
		case 14:
			if (MainCanvas.isSelectPressed()) {
				// A failed flee hands control back to PlayerAi by setting its state to 3.
				if (GameCanvas.fleeForbidden) {
					this.state = 0;
				} else {
					PlayerAi.state = 3;
				}
			}
			break;
		case 15:
			if (MainCanvas.isSelectPressed()) {
				quitBattle();
			}
			break;
		}
	}

	/**
	 * Draws the bottom bar against the bottom edge, then restores the full-screen clip.
	 */
	public void drawBottomBar(Graphics g) {
		Frame ptr = this.uiSprites[10].getSprite().getCurrentFrame();
		ptr.draw(g, this.spriteSheets, 0, 320 - ptr.height, 0, 0, 240, 320, null, null);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Advances and draws the highlight at the selected entry's position, then the menu art at
	 * (120, 150).
	 */
	public void drawSkillMenu(Graphics g) {
		this.uiSprites[1].update();
		this.uiSprites[1].draw(g, this.spriteSheets, this.barPositions[this.menuIndex][0],
				this.barPositions[this.menuIndex][1], 0, 0, 240, 320, null);
		this.uiSprites[2].getSprite().getCurrentFrame().draw(g, this.spriteSheets, 120, 150, 0, 0, 240, 320, null,
				null);
	}

	/**
	 * Restarts the menu highlight animation.
	 */
	public void resetFrame() {
		this.uiSprites[1].reset();
	}

	/**
	 * End of the player's action: the player's bars again, and a full QTE time for the next one.
	 */
	public void resetTurn() {
		this.paintMode = 0;
		stopSkillTimer();
	}

	/**
	 * Draws the skill list inside the shared panel, with the arrows, the title and a scrolling
	 * description of the highlighted skill. Rows run from visibleStart to visibleEnd inclusive,
	 * each at 61 + (i + skillOffset) * rowHeight, so after one step of scrolling row 2 is drawn
	 * where row 1 was.
	 */
	public void drawSkillList(Graphics g) {
		int skillItemX = 37;
		int skillItemY = 61;
		int skillItemHeight = FightUI.font.getHeight() + 5;
		drawPanel(g);
		g.setClip(0, 0, 240, 320);
		// The two arrows sit in the panel's lower corners.
		g.drawImage(this.leftArrow, 34, skillItemY + 208 - 5, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.rightArrow, 207, skillItemY + 208 - 5, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(this.titleImage, 34 - (this.titleImage.getWidth() >> 1) + 88,
				skillItemY + 208 - 5 - this.titleImage.getHeight(), 0);
		for (int i = this.visibleStart; i <= this.visibleEnd; i++) {
			// Row colour: white when highlighted, black otherwise, then green when currentEnergy
			// is below the skill's CT, then grey when its name matches an already chosen skill;
			// the later test wins.
			if (this.cursorIndex == i) {
				g.setColor(16777215);
				g.drawImage(this.cursorLeft, skillItemX,
						skillItemY + (i * skillItemHeight + this.skillOffset * skillItemHeight)
								+ (FightUI.font.getHeight() >> 1) - (this.cursorLeft.getHeight() >> 1),
						0);
				g.drawImage(this.cursorRight, 207,
						skillItemY + (i * skillItemHeight + this.skillOffset * skillItemHeight)
								+ (FightUI.font.getHeight() >> 1) - (this.cursorLeft.getHeight() >> 1),
						Graphics.TOP | Graphics.RIGHT);

			} else {
				g.setColor(0);
			}
			if (this.battleState.player.currentEnergy < this.battleState.getUnit(i).ct) {
				g.setColor(65280);
			}
			for (int j = 0; j < FightUI.selectedSkills.size(); j++) {
				if (this.battleState.getUnit(i).name
						.equals(this.battleState.getUnit(FightUI.selectedSkills.get(j)).name)) {
					g.setColor(0x555555);
				}
			}
			g.drawString(this.battleState.getUnit(i).name, skillItemX + 5, skillItemY + i * skillItemHeight
					+ this.skillOffset * skillItemHeight, 0);
			g.drawString("CT:" + this.battleState.getUnit(i).ct, 202, skillItemY + i * skillItemHeight
					+ this.skillOffset * skillItemHeight, Graphics.TOP | Graphics.RIGHT);
		}

		// The description scrolls through a 173 by 20 strip: it starts at x = 210, moves 5 px left
		// per frame, and resets once textScroll exceeds its width plus 176. A 100 px text resets
		// after 56 frames, when textScroll has reached 280.
		g.setClip(34, 230, 173, 20);
		g.setColor(0);
		g.drawString(this.battleState.getUnit(this.cursorIndex).description, 210 - this.textScroll, skillItemY + 208
				- 2 - this.titleImage.getHeight() - FightUI.font.getHeight(), 0);
		g.setClip(0, 0, 240, 112);
		if (FightUI.font.stringWidth(this.battleState.getUnit(this.cursorIndex).description) + 176 < this.textScroll) {
			this.textScroll = 0;
		} else {
			this.textScroll += 5;
		}
		g.setClip(0, 0, 240, 320);
		// Warnings and the CT shortage message are drawn over the list.
		if (this.warningActive) {
			drawMessage(g, this.warningText);
		}
		if (this.needMoreCt) {
			drawMessage(g, "请补充CT");
		}
	}

	/**
	 * Draws the battle item list with the gold line and the same scrolling description as the
	 * skill list, but rows run from listStart up to listEnd exclusive. The highlighted row gets
	 * the cursor images on both sides.
	 */
	public void drawItemList(Graphics g) {
		int itemX = 37;
		int itemY = 81;
		int itemHeight = FightUI.font.getHeight() + 5;

		drawPanel(g);
		g.setClip(0, 0, 240, 320);

		g.drawImage(this.leftArrow, 34, itemY + 208 - this.leftArrow.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.rightArrow, 207, itemY + 208 - this.leftArrow.getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(this.coinImage, 120 - (this.coinImage.getWidth() + 5), 264, Graphics.BOTTOM | Graphics.LEFT);
		GameCanvas.drawGlyphText(g, "" + this.player.gold, 120 + this.coinImage.getWidth(),
				264 - this.coinImage.getHeight(), 1);
		for (int i = this.listStart; i < this.listEnd; i++) {
			if (this.lootCursor == i) {
				g.setColor(16777215);
				g.drawImage(this.cursorLeft, itemX,
						itemY + (i * itemHeight + this.listOffset * itemHeight) + (FightUI.font.getHeight() >> 1)
								- (this.cursorLeft.getHeight() >> 1),
						0);
				g.drawImage(this.cursorRight, 207,
						itemY + (i * itemHeight + this.listOffset * itemHeight) + (FightUI.font.getHeight() >> 1)
								- (this.cursorRight.getHeight() >> 1),
						Graphics.TOP | Graphics.RIGHT);
			} else {
				g.setColor(0);
			}
			g.drawString(this.bagItems[i].name, itemX + 5, itemY + i * itemHeight + this.listOffset * itemHeight, 0);
			// The count shown comes from the last bag entry with the same itemId, or is 0 when
			// none matches.
			int count = 0;
			for (int j = 0; j < this.player.bagIndexes.length; j++) {
				if (this.allItems[this.player.bagIndexes[j]].itemId == this.bagItems[i].itemId) {
					count = this.player.itemCounts[j];
				}
			}
			g.drawString(count + "个", 202, itemY + i * itemHeight + this.listOffset * itemHeight,
					Graphics.TOP | Graphics.RIGHT);
			g.setColor(0);
		}
		g.setClip(34, 230, 173, 20);
		g.setColor(0);
		// bagItems must have an entry at lootCursor; chooseAction opens this state only for a
		// non-empty bag.
		g.drawString(this.bagItems[this.lootCursor].description, 210 - this.textScroll,
				itemY + 208 - 22 - this.rightArrow.getHeight() - FightUI.font.getHeight() - 2, 0);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		if (FightUI.font.stringWidth(this.bagItems[this.lootCursor].description) + 176 < this.textScroll) {
			this.textScroll = 0;
		} else {
			this.textScroll += 5;
		}
	}

	/**
	 * Draws the shop list and the gold line, then the dialog for the current shopMode over it.
	 */
	public void drawShop(Graphics g) {
		int shopItemX = 37;
		int shopItemY = 81;
		int shopItemHeight = FightUI.font.getHeight() + 5;

		drawShopPanel(g);

		for (int i = this.shopStart; i < this.shopEnd; i++) {
			if (this.shopIndex == i) {
				g.setColor(16777215);
				g.drawImage(this.cursorLeft, shopItemX + 3,
						shopItemY + (i * shopItemHeight + this.shopOffset * shopItemHeight)
								+ (FightUI.font.getHeight() >> 1) - (this.cursorLeft.getHeight() >> 1),
						0);
				g.drawImage(this.cursorRight, 207,
						shopItemY + (i * shopItemHeight + this.shopOffset * shopItemHeight)
								+ (FightUI.font.getHeight() >> 1) - (this.cursorRight.getHeight() >> 1),
						Graphics.TOP | Graphics.RIGHT);
			} else {
				g.setColor(0);
			}
			g.drawString(this.shopItems[i].name, shopItemX + 5,
					shopItemY + i * shopItemHeight + this.shopOffset * shopItemHeight, 0);
			g.drawString(this.shopItems[i].price + "元", 202,
					shopItemY + i * shopItemHeight + this.shopOffset * shopItemHeight, Graphics.TOP | Graphics.RIGHT);
		}
		g.setClip(34, 230, 173, 20);
		g.setColor(0);
		g.drawString(this.shopItems[this.shopIndex].description, 210 - this.textScroll,
				shopItemY + 208 - 22 - this.rightArrow.getHeight() - FightUI.font.getHeight() - 2, 0);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		if (FightUI.font.stringWidth(this.shopItems[this.shopIndex].description) + 176 < this.textScroll) {
			this.textScroll = 0;
		} else {
			this.textScroll += 5;
		}

		switch (this.shopMode) {
		case 1: {
			String[] actions = { "详细信息", "购买物品" };
			int boxX = 50;
			int boxY = 120;
			GameCanvas.drawFramedImage(g, FightUI.panelImage, boxX, boxY, 140, 80);
			// The two actions are drawn centred, then the selected one is redrawn on top in colour
			// 255.
			drawTextBlock(g, actions, 5, boxX, boxY, 140, 80);
			g.setColor(255);
			drawTextLine(g, actions, 5, boxX, boxY, 140, 80, this.menuSelect);
			break;
		}
		case 2: {
			int boxX = 50;
			int boxY = 100;
			GameCanvas.drawFramedImage(g, FightUI.panelImage, boxX, boxY, 140, 120);
			// Name and description are wrapped to the box width, and the newline between them
			// forces the description onto its own line.
			drawTextBlock(g,
					wrapText(this.shopItems[this.shopIndex].name + "\n" + this.shopItems[this.shopIndex].description,
							140, FightUI.font),
					5, boxX, boxY, 140, 120);
			break;
		}
		case 3: {
			int boxX = 50;
			int boxY = 80;
			GameCanvas.drawFramedImage(g, FightUI.panelImage, boxX, boxY, 140, 160);
			drawTextBlock(g,
					wrapText(this.shopItems[this.shopIndex].name + "\n" + "" + this.buyCount + "     个" + "\n" + "总价"
							+ this.totalPrice, 140, FightUI.font),
					5, boxX, boxY, 140, 160);
			// Quantity is limited so owned plus bought stays below 99; with 97 owned, buyCount can
			// reach 2. Each arrow shows only where that change is allowed.
			if (this.buyCount + this.ownedCount < 99) {
				this.canIncrease = true;
			} else {
				this.canIncrease = false;
			}
			if (this.buyCount > 1) {
				this.canDecrease = true;
			} else {
				this.canDecrease = false;
			}
			if (this.canIncrease) {
				g.drawImage(this.arrowImage, 78, 155, 0);
			}
			if (this.canDecrease) {
				// The same arrow flipped vertically marks "decrease".
				g.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(),
						javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, 108, 155, 0);
			}
			break;
		}
		case 4:
			drawMessage(g, this.message);
			break;
		case 5:
			FightScene.game.drawStatus(this.itemText);
			break;
		case 6:
			drawMessage(g, this.message);
			break;
		case 7:
			drawMessage(g, "购买成功");
			break;
		}
	}

	/**
	 * Draws the CT gauge 15 px below the HP gauge: background frame, fill, then current and
	 * maximum as digits.
	 */
	public void drawCtBar(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(16314666);
		Frame bgFrame = this.uiSprites[4].getSprite().getCurrentFrame();
		bgFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + 15, 0, 0, 240, 320,
				null, null);
		Frame fillFrame = this.uiSprites[8].getSprite().getCurrentFrame();
		// Fixed-point fill: current << 8 divided by the maximum gives a fraction of 256, which is
		// multiplied by the fill width and shifted back down. With 50 of 200 and a 100 px fill,
		// 12800 / 200 = 64 and 64 * 100 >> 8 = 25, so the bound passed where other calls pass 240
		// becomes the bar's left plus 25. maxEnergy must be non-zero.
		fillFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + 15, 0, 0, 240
				- bgFrame.width
				+ ((this.battleState.player.currentEnergy << 8) / this.battleState.player.maxEnergy * fillFrame.width
						>> 8),
				320, null, null);
		g.setColor(16314666);
		// The digits start 80 px plus half the background width from the left edge, 7 px below the
		// background's top.
		drawGauge(g, this.battleState.player.currentEnergy, this.battleState.player.maxEnergy, this.spriteSheets,
				this.hpDigitSprites, 80 + (bgFrame.width / 2), 320 - this.dragonHeight + 15 - bgFrame.height + 7);
	}

	/**
	 * Draws the HP gauge on the dragonHeight baseline.
	 */
	public void drawHpBar(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(16314666);
		g.setColor(16314666);
		Frame bgFrame = this.uiSprites[4].getSprite().getCurrentFrame();
		bgFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight, 0, 0, 240, 320, null,
				null);
		Frame fillFrame = this.uiSprites[5].getSprite().getCurrentFrame();
		// Same fixed-point fill as the CT bar, using slot 5 (HP) of currentStats and maxStats.
		// maxStats[5] must be non-zero.
		fillFrame.draw(g, this.spriteSheets, 240 - fillFrame.width, 320 - this.dragonHeight, 0, 0,
				240 - fillFrame.width
						+ ((this.battleState.player.currentStats[5] << 8) / this.battleState.player.maxStats[5]
								* fillFrame.width >> 8),
				320, null, null);
		g.setColor(16314666);
		drawGauge(g, this.battleState.player.currentStats[5], this.battleState.player.maxStats[5], this.spriteSheets,
				this.hpDigitSprites, 80 + (bgFrame.width / 2),
				320 - this.dragonHeight - bgFrame.height + 7);
	}

	/**
	 * Draws the hero art against the bottom-left corner.
	 */
	public void drawHeroPortrait(Graphics g) {
		Frame heroPortraitFrame = this.portraitSprites[2].getSprite().getCurrentFrame();
		heroPortraitFrame.draw(g, this.spriteSheets, 0, 320 - heroPortraitFrame.height, 0, 0, 240, 320, null, null);
	}

	/**
	 * Draws value, a divider, then max as sprite digits. GameUtil.digitCount gives how many digits
	 * to draw, and each entry of the array from GameUtil.bitIndices picks a sprite from the passed
	 * table, drawn left to right.
	 */
	public void drawGauge(Graphics g, int value, int max, Image[] sheets, AnimationEvent[] digitSprites, int xPos,
			int yPos) {
		int digitWidth = 0;
		int digitCount = GameUtil.digitCount(value);
		int[] digits = GameUtil.bitIndices(value, digitCount);

		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < digitCount; i++) {
			Frame digitFrame = digitSprites[digits[i]].getSprite().getCurrentFrame();
			// Digits are placed at a fixed 8 px pitch, whatever the frame width. The divider goes
			// at digitCount times the width of the last digit frame. The maximum starts at xPos +
			// 8 + digitCount * 8; for value 123 that is xPos + 32.
			digitFrame.draw(g, sheets, xPos + i * 8, yPos + digitFrame.height, 0, 0, 240, 320, null, null);
			digitWidth = digitFrame.width;
		}
		Frame slashFrame = this.dividerSprite.getSprite().getCurrentFrame();
		slashFrame.draw(g, sheets, xPos + digitCount * digitWidth, yPos + slashFrame.height, 0, 0, 240, 320, null, null);
		int maxDigitCount = GameUtil.digitCount(max);
		int[] maxDigits = GameUtil.bitIndices(max, maxDigitCount);
		for (int i = 0; i < maxDigitCount; i++) {
			Frame maxFrame = digitSprites[maxDigits[i]].getSprite().getCurrentFrame();
			maxFrame.draw(g, sheets, xPos + 8 + digitCount * 8 + i * 8, yPos + maxFrame.height, 0, 0, 240, 320, null, null);
		}
	}

	/**
	 * Rage gauge, 30 px below the HP gauge, filled by battleState.energy over maxRage, which must
	 * be non-zero.
	 */
	public void drawRageBar(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(16314666);
		Frame bgFrame = this.uiSprites[4].getSprite().getCurrentFrame();
		bgFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + 30, 0, 0, 240, 320, null,
				null);
		Frame fillFrame = this.uiSprites[9].getSprite().getCurrentFrame();
		fillFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + 30, 0, 0,
				240 - bgFrame.width
						+ ((this.battleState.energy << 8) / this.battleState.maxRage * fillFrame.width >> 8),
				320, null, null);
		g.setColor(16314666);
		drawGauge(g, this.battleState.energy, this.battleState.maxRage, this.spriteSheets, this.hpDigitSprites,
				80 + (bgFrame.width / 2), 320 - this.dragonHeight + 30 - bgFrame.height + 7);
	}

	/**
	 * One HP row per enemy, with the enemy's type icon at the left edge.
	 */
	public void drawEnemyBars(Graphics g) {
		g.setClip(0, 0, 240, 320);

		for (int i = 0; i < this.enemies.length; i++) {
			g.setColor(16777215);
			g.setClip(0, 0, 240, 320);
			g.setClip(0, 0, 240, 320);
			Frame bgFrame = this.uiSprites[4].getSprite().getCurrentFrame();
			bgFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + i * 15, 0, 0, 240, 320,
					null, null);
			g.setColor(0);
			Frame fillFrame = this.uiSprites[5].getSprite().getCurrentFrame();
			// Enemy rows use hp as the current value and maxHp as the maximum, so maxHp
			// must be non-zero. Each enemy row sits 15 px below the previous one.
			fillFrame.draw(g, this.spriteSheets, 240 - bgFrame.width, 320 - this.dragonHeight + i * 15, 0, 0,
					240 - bgFrame.width
							+ ((this.enemies[i].hp << 8) / this.enemies[i].maxHp * fillFrame.width >> 8),
					320, null, null);
			// enemyTypes[i] picks the icon, so it needs an entry for every enemy.
			this.enemySprites[FightScene.enemyTypes[i]].getSprite().getCurrentFrame().draw(g, this.spriteSheets, 0,
					320 - this.dragonHeight + i * 15, 0, 0, 240, 320, null, null);
			drawGauge(g, this.enemies[i].hp, this.enemies[i].maxHp, this.spriteSheets, this.hpDigitSprites,
					80 + (bgFrame.width / 2), 320 - this.dragonHeight + i * 15 - bgFrame.height + 7);
		}
	}

	/**
	 * Draws the bottom bar, then either the hero gauges or the enemy rows, according to paintMode.
	 */
	public void drawBattleBars(Graphics g) {
		drawBottomBar(g);
		switch (this.paintMode) {
		case 0:
			drawCtBar(g);

			drawHpBar(g);
			drawRageBar(g);
			drawHeroPortrait(g);
			break;
		case 1:
			drawEnemyBars(g);
			break;
		}
	}

	/**
	 * Draws the time bar at the top-left corner; drawMonsterHead and drawHeroHead place portraits
	 * below it.
	 */
	public void drawTimeBar(Graphics g) {
		Frame timerFrame = this.uiSprites[0].getSprite().getCurrentFrame();
		timerFrame.draw(g, this.spriteSheets, 0, 0, 0, 0, 240, 320, null, null);
	}

	/**
	 * Called from updateAttackKey when the matching key is pressed. It clears targeting so the QTE
	 * box disappears, and both paths clear PlayerAi.qteTriggered.
	 */
	public void attack() {
		this.targeting = false;
		// At 100 energy or more, the attack is replaced by the special effect and energy resets to 0.
		// Otherwise a normal attack runs and PlayerAi switches to counter mode.
		if (this.battleState.energy >= 100) {
			this.battleState.energy = 0;

			this.scene.skillEffect.play("剑冢");
			this.scene.skillEffect.setPosition(120, 160);

			this.scene.skillEffect.setListener(PlayerAi.instance);
			PlayerAi.qteTriggered = false;
			return;
		} else {

			this.battleState.playAnimation("攻击二");
			FightScene.player.attack(PlayerAi.instance);
			PlayerAi.qteTriggered = false;
			PlayerAi.counterMode = true;

			// Cleared so the next QTE picks a new key.
			this.randomReady = false;

		}

	}

	/**
	 * Ends the QTE without an attack: restarts the fighter's animation, empties energy, clears the
	 * QTE flags and sets PlayerAi.state to 8.
	 */
	public void finishTurn() {

		this.battleState.getAnimator().stop();
		this.battleState.energy = 0;
		this.targeting = false;

		this.battleState.getAnimator().start();
		this.randomReady = false;
		PlayerAi.qteTriggered = false;
		PlayerAi.state = 8;
	}

	/**
	 * Polled while a QTE runs. The first call picks a key, and any later call that sees the
	 * matching key pressed attacks; when skillTimer reports 0 the turn ends through finishTurn.
	 */
	public void updateAttackKey() {

		this.skillTimer.pause();

		// pick the key the player has to press for this QTE
		if (!this.randomReady) {
			// random.nextInt() % 10 lies in -9..9, so its absolute value is 0..9, and 0 becomes 1,
			// leaving 1 to 9. A draw of -7 gives 7, which asks for key mask 32.
			this.randomKey = Math.abs(this.random.nextInt() % 10);
			if (this.randomKey == 0) {
				this.randomKey = 1;
			}
			this.randomReady = true;
		}

		switch (this.randomKey) {
		case 0:
			if (MainCanvas.isPressed(48)) {
				attack();
			}
			break;
		case 1:
			if (MainCanvas.isPressed(128)) {
				attack();
			}
			break;
		case 2:
			if (MainCanvas.isPressed(1)) {
				attack();
			}
			break;
		case 3:

			if (MainCanvas.isPressed(2)) {
				attack();
			}
			break;
		case 4:
			if (MainCanvas.isPressed(64)) {
				attack();
			}
			break;
		case 5:
			if (MainCanvas.isPressed(256)) {
				attack();
			}
			break;
		case 6:
			if (MainCanvas.isPressed(4)) {
				attack();
			}
			break;
		case 7:
			if (MainCanvas.isPressed(32)) {
				attack();
			}
			break;
		case 8:
			if (MainCanvas.isPressed(16)) {
				attack();
			}
			break;
		case 9:
			if (MainCanvas.isPressed(8)) {
				attack();
			}
			break;
		default:
			finishTurn();
			break;
		}
		if (this.skillTimer.getRemaining() == 0L) {

			finishTurn();
		}
	}

	/**
	 * Restarts the QTE countdown for the next turn.
	 */
	public void stopSkillTimer() {
		this.skillTimer.reset();
	}

	/**
	 * Moves the highlight with wrap-around and confirms the entry. In demo mode only the skill
	 * entry opens; confirming another entry toggles the skill prompt, and a confirm while the
	 * prompt shows only hides it.
	 */
	public void updateChooseAction() {
		if ((MainCanvas.isPressed(1)) && (FightUI.autoFight)) {
			if (this.menuIndex == 0) {
				this.menuIndex = (this.barPositions.length - 1);
			} else {
				this.menuIndex -= 1;
			}
		}
		if ((MainCanvas.isPressed(16)) && (FightUI.autoFight)) {
			if (this.menuIndex == this.barPositions.length - 1) {
				this.menuIndex = 0;
			} else {
				this.menuIndex += 1;
			}
		}
		if (MainCanvas.isSelectPressed()) {
			if (!GameUtil.isDemo) {
				chooseAction(this.menuIndex);
			} else {
				if (this.menuIndex == 1 && !this.showSkillPrompt) {
					chooseAction(this.menuIndex);
				} else if (this.showSkillPrompt) {
					this.showSkillPrompt = false;
				} else {
					this.showSkillPrompt = true;
				}
			}
		}
	}

	/**
	 * Purchase flow for the notice in state 11, in two phases. Without smsPending2, a confirm
	 * checks accountKey with GameUtil.verify and either arms smsPending2 or fails, and a null key
	 * name or value arms it at once. With smsPending2, a confirm calls GameUtil.buyItem;
	 * batchCount 2 splits that into a send step (purchaseStatus 0) and a completion step
	 * (purchaseStatus 1). Back cancels as a failure.
	 */
	public void updateBuyNotice() {
		switch (this.subState) {
		case 0:

			if (FightScene.game.smsPending2) {
				if (MainCanvas.isSelectPressed()) {
					GameCanvas.codeStep = 10;
					if (GameCanvas.batchCount == 1) {
						if (GameUtil.buyItem("10", GameCanvas.accountInfo, 10)) {
							FightScene.game.enterSubState(4);
							this.message = "购买成功";
							this.subState = 1;
						} else {
							this.message = "购买失败";
							this.subState = 2;
						}
					} else if (GameCanvas.batchCount == 2) {
						if (GameUtil.purchaseStatus[10] == 0) {
							if (GameUtil.buyItem("10", GameCanvas.accountInfo, 10)) {
								GameCanvas.errorMessage = "短信发送成功";
							} else {
								this.message = "购买失败";
								this.subState = 2;
							}
						} else if (GameUtil.purchaseStatus[10] == 1) {
							if (GameUtil.buyItem("10", GameCanvas.accountInfo, 10)) {
								this.message = "购买成功";
								this.subState = 1;
								FightScene.game.enterSubState(4);

							} else {
								this.message = "购买失败";
								this.subState = 2;
							}
						}

					}
					// smsPending2 is cleared after every confirm, so each attempt starts again
					// from the verification phase.
					FightScene.game.smsPending2 = false;
				}

				if (MainCanvas.isBackPressed()) {
					this.message = "购买失败";
					this.subState = 2;
					FightScene.game.smsPending2 = false;
				}
				// smsPending is cleared on every frame spent in this phase.
				FightScene.game.smsPending = false;
			} else {

				if ((GameCanvas.accountInfo.accountKey.getValue() != null)
						&& (GameCanvas.accountInfo.accountKey.getName() != null)) {
					if (MainCanvas.isSelectPressed()) {
						String check = GameCanvas.accountInfo.accountKey.getName();
						if (GameUtil.verify(check, GameCanvas.accountInfo.accountKey.getValue())) {
							FightScene.game.smsPending2 = true;
							FightScene.game.smsPending = false;
						} else {
							this.message = "购买失败";
							this.subState = 2;

							FightScene.game.smsPending = false;
						}
					}
					System.out.println("aaaaaaa");
				} else {
					System.out.println("bbbbbbb");
					FightScene.game.smsPending = false;
					FightScene.game.smsPending2 = true;
				}

			}
			break;
		case 1:
			if (MainCanvas.isSelectPressed()) {
				// Success moves to state 12 and starts FightScene's flash from step 0.
				this.state = 12;
				FightScene.flashToggle = true;
				FightScene.fadeStep = 0;
				this.subState = 0;
			}
			break;
		case 2:
			if (MainCanvas.isSelectPressed()) {
				this.state = 0;
				this.subState = 0;
			}
			break;
		}
	}

	/**
	 * Handles the skill list, scrolling the window only when the cursor leaves it. The non-demo
	 * branch lets back refund every chosen skill's CT and return to the menu, and lets 4096 start
	 * the turn once an enemy is chosen. The demo branch needs every skill chosen first, and back
	 * raises a prompt instead of leaving.
	 */
	public void updateSkillList() {
		if (MainCanvas.isPressed(1) && (!this.warningActive)) {
			this.textScroll = 0;
			if (this.cursorIndex > 1) {
				this.cursorIndex -= 1;
				if (this.subCursor > 1) {
					this.subCursor -= 1;
				} else {
					// Scrolling back one row: the window's start and end both drop by 1 and
					// skillOffset rises by 1, keeping the cursor on the top visible row.
					if ((this.cursorIndex < this.visibleStart)) {
						this.skillOffset += 1;
						this.visibleStart -= 1;
						this.visibleEnd -= 1;
					}
				}
			}
			updateCt();
		}
		if (MainCanvas.isPressed(16) && (!this.warningActive)) {
			this.textScroll = 0;
			if (this.cursorIndex < this.battleState.getUnitCount() - 1) {
				this.cursorIndex += 1;
				if (this.subCursor <= this.visibleEnd - this.visibleStart) {
					this.subCursor += 1;
				} else {
					// The window slides forward only once the cursor passes maxVisible; with
					// maxVisible 7, moving to skill 8 shifts the window to 2..8 and skillOffset to
					// -1.
					if (this.cursorIndex > this.maxVisible) {
						this.skillOffset -= 1;
						this.visibleStart += 1;
						this.visibleEnd += 1;
					}
				}
			}
			updateCt();
		}
		if (!GameUtil.isDemo) {
			if (MainCanvas.isBackPressed() && !GameUtil.isDemo) {

				// Refunds the CT of every chosen skill before the choices are cleared, so backing
				// out costs nothing.
				for (int i = 0; i < FightUI.selectedSkills.size(); i++) {
					this.battleState.player.currentEnergy = this.battleState.player.currentEnergy
							+ FightScene.player.getUnit(FightUI.selectedSkills.get(i)).ct;
					System.out.println(
							"antCanvas.player.getSkill(FightUI.skilllist.elementAt(i)).ct  :" + FightScene.player
									.getUnit(FightUI.selectedSkills.get(i)).ct);

				}
				if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
					this.visibleEnd = (this.battleState.getUnitCount() - 1);
				} else {
					this.visibleEnd = this.maxVisible;
				}
				this.skillOffset = 0;
				this.visibleStart = 1;
				this.cursorIndex = 1;
				this.subCursor = 1;
				clearSelectedSkills();
				clearSelectedEnemies();
				this.state = 0;
			}

			if (MainCanvas.isPressed(4096)) {
				System.out.println("493049304");
				// Starting the turn needs at least one chosen enemy. It hands control to PlayerAi
				// with state 0, switches the bars to enemies, parks this class in state 100 and
				// resets the list window.
				if ((hasSelectedEnemies()) && (!this.warningActive)) {
					GameUtil.isDemo = false;
					PlayerAi.state = 0;
					this.paintMode = 1;
					this.state = 100;
					if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
						this.visibleEnd = (this.battleState.getUnitCount() - 1);
					} else {
						this.visibleEnd = this.maxVisible;
					}
					this.skillOffset = 0;
					this.visibleStart = 1;
					this.cursorIndex = 1;
					this.subCursor = 1;
				} else {
					System.out.println("Skilxiaoxi  :" + this.warningActive);
					// Without a target the warning toggles: one press shows it, the next hides it.
					if (!this.warningActive) {
						this.warningText = "请选择技能";
						this.warningActive = true;
					} else {
						if (this.warningActive) {
							this.warningActive = false;
						}
					}
				}
			}

			// Confirm picks the highlighted skill when CT allows. A pending warning or CT shortage
			// message is dismissed by this press instead. On success the cost is taken at once and
			// the first living enemy after the current one becomes the target.
			if (MainCanvas.isPressed(256)) {
				if (!this.warningActive) {
					if (!this.needMoreCt) {
						if (FightScene.player.player.currentEnergy >= this.battleState
								.getUnit(this.cursorIndex).ct) {
							selectSkill(this.cursorIndex);
							if (!this.warningActive) {

								this.battleState.player.currentEnergy = this.battleState.player.currentEnergy
										- this.battleState.getUnit(this.cursorIndex).ct;

								this.state = 2;
								nextEnemy();
								while (this.enemies[this.enemyIndex].hp <= 0) {
									nextEnemy();
								}
								if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
									this.visibleEnd = (this.battleState.getUnitCount() - 1);
								} else {
									this.visibleEnd = this.maxVisible;
								}
								this.skillOffset = 0;
								this.visibleStart = 1;
								this.cursorIndex = 1;
								this.subCursor = 1;
							}
						} else {
							this.needMoreCt = true;
						}
					} else {
						this.needMoreCt = false;
					}
				} else {
					this.warningActive = false;
				}
			}
		} else {
			// Demo rules: the turn starts only when every listed skill and at least one enemy are
			// chosen.
			if (MainCanvas.isPressed(4096) && !this.showRepeatPrompt) {
				System.out.println("444444444444444444444");
				if ((hasSelectedEnemies()) && (FightUI.selectedSkills.size()) == this.battleState.getUnitCount() - 1) {
					PlayerAi.state = 0;
					this.paintMode = 1;
					this.state = 100;
					if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
						this.visibleEnd = (this.battleState.getUnitCount() - 1);
					} else {
						this.visibleEnd = this.maxVisible;
					}
					this.skillOffset = 0;
					this.visibleStart = 1;
					this.cursorIndex = 1;
					this.subCursor = 1;
				} else {
					System.out.println("Skilxiaoxi  :" + this.warningActive);
					if (!this.warningActive) {
						this.warningText = "请选择技能";
						this.warningActive = true;
					} else {
						if (this.warningActive) {
							this.warningActive = false;
						}
					}
				}
			}

			if (MainCanvas.isPressed(256)) {

				if (this.showRepeatPrompt) {
					this.showRepeatPrompt = false;
					return;
				}

				// Once every skill is chosen, confirm only sets the hint text.
				if (FightUI.selectedSkills.size() == this.battleState.getUnitCount() - 1) {
					this.warningText = "请按左软键攻击";
					return;
				}

				if (!this.warningActive) {
					if (!this.needMoreCt) {
						if (FightScene.player.player.currentEnergy >= this.battleState
								.getUnit(this.cursorIndex).ct) {
							selectSkill(this.cursorIndex);
							if (!this.warningActive) {
								this.battleState.player.currentEnergy = this.battleState.player.currentEnergy
										- this.battleState.getUnit(this.cursorIndex).ct;

								this.state = 2;
								nextEnemy();
								while (this.enemies[this.enemyIndex].hp <= 0) {
									nextEnemy();
								}
								if (this.battleState.getUnitCount() - 1 < this.maxVisible) {
									this.visibleEnd = (this.battleState.getUnitCount() - 1);
								} else {
									this.visibleEnd = this.maxVisible;
								}
								this.skillOffset = 0;
								this.visibleStart = 1;
								this.cursorIndex = 1;
								this.subCursor = 1;
							}
						} else {
							this.needMoreCt = true;
						}
					} else {
						this.needMoreCt = false;
					}
				} else {
					this.warningActive = false;
				}
			}

			// Back in demo mode shows a prompt rather than leaving the list; the next confirm
			// clears it.
			if (MainCanvas.isBackPressed() && (!this.warningActive) && (!this.showRepeatPrompt)) {
				this.showRepeatPrompt = true;
			}
		}
	}

	/**
	 * Chooses the enemy for the skill just picked. While firstFrame is set the target prompt is
	 * raised once, and moving clears it. Confirm subtracts the last chosen skill's CT from
	 * FightScene.player.energy, records the enemy and returns to the skill list for another pick.
	 * Back refunds all chosen CT and clears both lists, except in demo mode, where it raises a
	 * prompt.
	 */
	public void updateSkillTarget() {
		if (this.firstFrame) {
			this.showTargetPrompt = true;
			this.firstFrame = false;
		}
		if (MainCanvas.isPressed(1)) {
			prevEnemy();
			this.showTargetPrompt = false;
			while (this.enemies[this.enemyIndex].hp <= 0) {
				prevEnemy();
			}
		}
		if (MainCanvas.isPressed(16)) {
			this.showTargetPrompt = false;
			nextEnemy();
			while (this.enemies[this.enemyIndex].hp <= 0) {
				nextEnemy();
			}
		}
		if (!GameUtil.isDemo) {
			if (MainCanvas.isSelectPressed()) {
				FightScene.player.energy = FightScene.player.energy - this.battleState.getUnit(FightUI.selectedSkills.get(FightUI.selectedSkills.size() - 1)).ct;
				this.state = 1;
				addSelectedEnemy(this.enemyIndex);

			}
			if (MainCanvas.isBackPressed()) {
				for (int i = 0; i < FightUI.selectedSkills.size(); i++) {
					this.battleState.player.currentEnergy = this.battleState.player.currentEnergy
							+ FightScene.player.getUnit(FightUI.selectedSkills.get(i)).ct;
					System.out.println(
							"antCanvas.player.getSkill(FightUI.skilllist.elementAt(i)).ct  :" + FightScene.player
									.getUnit(FightUI.selectedSkills.get(i)).ct);
				}
				clearSelectedSkills();
				clearSelectedEnemies();
				this.state = 0;
			}
		} else {
			if (MainCanvas.isSelectPressed()) {
				this.showTargetPrompt = false;
				if (this.showEnemyPrompt) {
					this.showEnemyPrompt = false;
					return;
				}
				FightScene.player.energy = FightScene.player.energy - this.battleState.getUnit(FightUI.selectedSkills.get(FightUI.selectedSkills.size() - 1)).ct;
				this.state = 1;
				addSelectedEnemy(this.enemyIndex);
			}
			if (MainCanvas.isBackPressed()) {
				this.showEnemyPrompt = true;
			}
		}
	}

	/**
	 * Runs the shop's sub-modes. In list mode confirm opens the action menu and looks up
	 * ownedCount; quantity mode charges buyCount * price when gold allows and otherwise shows the
	 * shortfall message; mode 5 repeats the purchase flow of updateBuyNotice and credits
	 * rewardGold on success.
	 */
	public void updateShop() {
		switch (this.shopMode) {
		case 0:
			if (MainCanvas.isPressed(1) && this.shopIndex > 0) {
				this.shopIndex -= 1;
				if (this.shopSub > 0) {
					this.shopSub -= 1;
				} else {
					if (this.shopIndex < this.shopStart) {
						this.shopOffset += 1;
						this.shopStart -= 1;
						this.shopEnd -= 1;
					}
				}
			}
			if (MainCanvas.isPressed(16)) {
				this.textScroll = 0;
				if (this.shopIndex < this.shopItems.length - 1) {
					this.shopIndex += 1;
					// shopSub counts the cursor's row within the window; only at its last row does
					// the window slide, and only past the first maxVisible items.
					if (this.shopSub < this.shopEnd - this.shopStart - 1) {
						this.shopSub += 1;
					} else {
						if (this.shopIndex >= this.maxVisible) {
							this.shopOffset -= 1;
							this.shopStart += 1;
							this.shopEnd += 1;
						}
					}
				}
			}

			if (MainCanvas.isPressed(256)) {
				this.shopMode = 1;

				for (int i = 0; i < this.allItems.length; i++) {
					System.out.println("名字:" + this.allItems[i].name);
				}
				System.out.println("aaaaa:" + this.shopIndex);
				System.out.println("物品ID：" + this.shopItems[this.shopIndex].itemId);
				System.out.println("数量：" + this.ownedCount);
				this.ownedCount = 0;
				for (int i = 0; i < this.player.bagIndexes.length; i++) {

					System.out.println("物品名称：" + this.allItems[this.player.bagIndexes[i]].name);
					System.out.println("物品IDS：" + this.allItems[this.player.bagIndexes[i]].itemId);

					// ownedCount is looked up by itemId in the bag; an item not in the bag counts 0.
					if (this.allItems[this.player.bagIndexes[i]].itemId == this.shopItems[this.shopIndex].itemId) {
						System.out.println("数量s：" + this.ownedCount);
						this.ownedCount = this.player.itemCounts[i];
					}
				}
			}
			if (MainCanvas.isBackPressed()) {
				this.state = 0;
				this.skillOffset = 0;
				this.shopOffset = 0;
				this.shopIndex = 0;
				this.shopStart = 0;
				this.shopSub = 0;
			}
			break;
		case 1:
			if (MainCanvas.isPressed(1)) {
				if (this.menuSelect == 0) {
					this.menuSelect = 1;
				} else {
					this.menuSelect -= 1;
				}
			}
			if (MainCanvas.isPressed(16)) {
				if (this.menuSelect == 1) {
					this.menuSelect = 0;
				} else {
					this.menuSelect += 1;
				}
			}
			if (MainCanvas.isPressed(256)) {
				if (this.menuSelect == 0) {
					this.shopMode = 2;
				} else if (this.menuSelect == 1) {
					this.shopMode = 3;
				}
			}
			if (MainCanvas.isBackPressed()) {
				this.shopMode = 0;
			}
			break;
		case 2:
			if (MainCanvas.isBackPressed()) {
				this.shopMode = 1;
			}
			break;
		case 3:
			if (MainCanvas.isPressed(1) && (this.buyCount > 1)) {
				this.buyCount -= 1;
			}
			if (MainCanvas.isPressed(16) && (this.buyCount + this.ownedCount < 99)) {
				this.buyCount += 1;
			}
			// The total is recomputed every frame, so a change in buyCount shows at once.
			this.totalPrice = (this.shopItems[this.shopIndex].price * this.buyCount);
			if (MainCanvas.isPressed(256)) {
				if (this.player.gold < this.totalPrice) {
					this.shopMode = 4;
					this.message = "您的金钱不足";
				} else {
					// Items are added and gold deducted only when gold covers the whole total.
					this.player.addItem(this.shopItems[this.shopIndex].itemId, this.buyCount);
					this.player.gold -= this.buyCount * this.shopItems[this.shopIndex].price;
					this.shopMode = 7;
				}
			}
			if (MainCanvas.isBackPressed()) {
				this.shopMode = 1;
			}
			break;
		case 4:
			// The shortfall message branches on gold: still short leads to the purchase offer,
			// enough returns to quantity.
			if (this.player.gold < this.totalPrice) {

				if (MainCanvas.isSelectPressed()) {
					this.shopMode = 5;
					this.itemText = wrapText(GameCanvas.dialogTexts[0], 220, FightUI.font);
				}
			} else {
				if (MainCanvas.isSelectPressed()) {
					this.shopMode = 3;
				}
			}
			break;
		case 5:
			if (FightScene.game.smsPending2) {

				if (MainCanvas.isSelectPressed()) {
					// codeStep, the code string and the purchaseStatus index belong to this offer;
					// here they are 1, "01" and 1.
					GameCanvas.codeStep = 1;
					if (GameCanvas.batchCount == 1) {
						if (GameUtil.buyItem("01", GameCanvas.accountInfo, 1)) {
							this.player.gold += this.rewardGold;

							FightScene.game.enterSubState(4);
							this.message = "购买成功";
							this.shopMode = 4;
						} else {
							this.message = "购买失败";
							this.shopMode = 6;
						}
					} else if (GameCanvas.batchCount == 2) {
						if (GameUtil.purchaseStatus[1] == 0) {
							if (GameUtil.buyItem("01", GameCanvas.accountInfo, 1)) {
								GameCanvas.errorMessage = "短信发送成功";
							} else {
								this.message = "购买失败";
								this.shopMode = 6;
							}
						} else if (GameUtil.purchaseStatus[1] == 1) {
							if (GameUtil.buyItem("01", GameCanvas.accountInfo, 1)) {
								this.message = "购买成功";
								this.shopMode = 4;
								this.player.gold += this.rewardGold;
								FightScene.game.enterSubState(4);

							} else {
								this.message = "购买失败";
								this.shopMode = 6;
							}
						}

					}
					FightScene.game.smsPending2 = false;
				}

				if (MainCanvas.isBackPressed()) {
					this.message = "购买失败";
					this.shopMode = 6;
					FightScene.game.smsPending2 = false;
				}
				FightScene.game.smsPending = false;
			} else {

				if ((GameCanvas.accountInfo.accountKey.getValue() != null)
						&& (GameCanvas.accountInfo.accountKey.getName() != null)) {
					if (MainCanvas.isSelectPressed()) {
						String check = GameCanvas.accountInfo.accountKey.getName();
						if (GameUtil.verify(check, GameCanvas.accountInfo.accountKey.getValue())) {
							FightScene.game.smsPending2 = true;
							FightScene.game.smsPending = false;
						} else {
							this.message = "购买失败";
							this.shopMode = 6;

							FightScene.game.smsPending = false;
						}
					}
					System.out.println("aaaaaaa");
				} else {
					System.out.println("bbbbbbb");
					FightScene.game.smsPending = false;
					FightScene.game.smsPending2 = true;
				}

			}
			break;
		case 6:
			if (MainCanvas.isSelectPressed()) {
				this.shopMode = 3;
			}
			break;
		case 7:
			if (MainCanvas.isSelectPressed()) {
				this.shopMode = 0;
			}
			break;
		}
	}

	/**
	 * Draws msg centred in a 150 by 30 box at (45, 145). Because - binds tighter than >>, the y is
	 * 145 + (30 - fontHeight) / 2, which is 152 for a 16 px font.
	 */
	public static void drawMessage(Graphics g, String msg) {
		g.setClip(0, 0, 240, 320);
		GameCanvas.drawFramedImage(g, FightUI.panelImage, 45, 145, 150, 30);
		g.setColor(0);
		g.drawString(msg, 120 - FightUI.font.stringWidth(msg) / 2, 145 + (30 - FightUI.font.getHeight() >> 1), 0);
	}

	/**
	 * Death handling: 0 waits for a confirm, 1 runs the same purchase flow as the shop, 2 ends the
	 * battle as lost, and 3 revives and resumes.
	 */
	public void updateRevive() {

		switch (this.reviveMode) {
		case 0:
			if (MainCanvas.isSelectPressed()) {
				this.reviveMode = 1;
			}
			break;
		case 1:
			if (FightScene.game.smsPending2) {
				if (MainCanvas.isSelectPressed()) {
					GameCanvas.codeStep = 4;
					if (GameCanvas.batchCount == 1) {
						if (GameUtil.buyItem("04", GameCanvas.accountInfo, 4)) {
							reviveSelected();
							FightScene.game.enterSubState(4);
							this.message = "复活成功";
							this.reviveMode = 3;
						} else {
							this.message = "购买失败";
							this.reviveMode = 2;
						}
					} else if (GameCanvas.batchCount == 2) {
						if (GameUtil.purchaseStatus[4] == 0) {
							if (GameUtil.buyItem("04", GameCanvas.accountInfo, 4)) {
								GameCanvas.errorMessage = "短信发送成功";
							} else {
								this.message = "购买失败";
								this.reviveMode = 2;
							}
						} else if (GameUtil.purchaseStatus[4] == 1) {
							if (GameUtil.buyItem("04", GameCanvas.accountInfo, 4)) {
								this.message = "复活成功";
								this.reviveMode = 3;
								reviveSelected();
								FightScene.game.enterSubState(4);

							} else {
								this.message = "购买失败";
								this.reviveMode = 2;
							}
						}

					}
					FightScene.game.smsPending2 = false;
				}

				if (MainCanvas.isBackPressed()) {
					this.message = "发送失败";
					this.reviveMode = 2;
					FightScene.game.smsPending2 = false;
				}
				FightScene.game.smsPending = false;
			} else {

				if ((GameCanvas.accountInfo.accountKey.getValue() != null)
						&& (GameCanvas.accountInfo.accountKey.getName() != null)) {
					if (MainCanvas.isSelectPressed()) {
						String check = GameCanvas.accountInfo.accountKey.getName();
						if (GameUtil.verify(check, GameCanvas.accountInfo.accountKey.getValue())) {
							FightScene.game.smsPending2 = true;
							FightScene.game.smsPending = false;
						} else {
							this.message = "购买失败";
							this.reviveMode = 2;

							FightScene.game.smsPending = false;
						}
					}
					System.out.println("aaaaaaa");
				} else {
					System.out.println("bbbbbbb");
					FightScene.game.smsPending = false;
					FightScene.game.smsPending2 = true;
				}

			}
			break;
		case 2:
			if (MainCanvas.isSelectPressed()) {
				// Failure ends the fight: frameIndex 1 and running false stop FightScene, and
				// battleOver is set on the fighter.
				this.state = 100;
				this.reviveMode = 0;
				PlayerAi.state = 100;
				this.battleState.battleOver = true;
				FightScene.frameIndex = 1;
				FightScene.running = false;
			}
			break;
		case 3:
			// Confirming the success message sets battleOver and turn 0 on the fighter, calls
			// reviveSelected and leaves this class in state 100 with PlayerAi also at 100.
			if (MainCanvas.isSelectPressed()) {
				this.state = 100;
				this.reviveMode = 0;
				PlayerAi.state = 100;

				this.battleState.battleOver = true;
				this.battleState.turn = 0;
				reviveSelected();
			}
			break;
		}
	}

	/**
	 * Item list: moving scrolls like the shop list. Confirm uses the highlighted item on the first
	 * party member, shows CombatUnit.lastHealAmount above the fighter, removes the item from the
	 * bag when useItem returns 0, and rebuilds the list. 4096 returns the cursor to the top; back
	 * also returns to the menu.
	 */
	public void updateItemMenu() {
		if (MainCanvas.isPressed(1)) {
			this.textScroll = 0;
			if (this.lootCursor > 0) {
				this.lootCursor -= 1;
				if (this.listSub > 0) {
					this.listSub -= 1;
				} else if (this.lootCursor < this.listStart) {
					this.listOffset += 1;
					this.listStart -= 1;
					this.listEnd -= 1;
				}
			}
		}
		if (MainCanvas.isPressed(16)) {
			this.textScroll = 0;
			if (this.lootCursor < this.bagItems.length - 1) {
				this.lootCursor += 1;
				if (this.listSub < this.listEnd - this.listStart - 1) {
					this.listSub += 1;
				} else if (this.lootCursor >= this.maxVisible) {
					this.listOffset -= 1;
					this.listStart += 1;
					this.listEnd += 1;
				}
			}
		}
		if (MainCanvas.isSelectPressed() && this.bagItems.length > 0) {
			MapObjectData item = this.bagItems[this.lootCursor];
			int result = this.player.members[0].useItem(item, (Hero) this.player.members[0]);
			// The number floats from the fighter's top edge, centred on posX.
			FightUI.effectList.add(new NumberDisplay(this.battleState.getAnimator().getSprite().getCurrentFrame().width,
					this.battleState.posX - this.battleState.getAnimator().getSprite().getCurrentFrame().width / 2,
					this.battleState.posY - this.battleState.getAnimator().getSprite().getCurrentFrame().height,
					CombatUnit.lastHealAmount, 4));
			switch (result) {
			case 0:
				this.player.removeItem(item.itemId);
				break;
			default:
				break;
			}
			this.bagItems = null;
			// After an item is used, the bag is rebuilt as the menu builds it (battle items only),
			// so the cursor and window are reset to the top; an empty bag closes the list.
			chooseAction(2);
			this.listOffset = 0;
			this.listStart = 0;
			this.lootCursor = 0;
			this.listSub = 0;
			if (this.bagItems.length == 0) {
				this.state = 0;
			}
			PlayerAi.instance.refresh();
		}
		if (MainCanvas.isPressed(4096)) {
			this.listOffset = 0;
			this.listStart = 0;
			this.lootCursor = 0;
			this.listSub = 0;
		}
		if (MainCanvas.isBackPressed()) {
			this.listOffset = 0;
			this.listStart = 0;
			this.lootCursor = 0;
			this.listSub = 0;
			this.state = 0;
		}
	}

	/**
	 * Attack target: moves with wrap over living enemies. Confirm records the enemy, sets
	 * PlayerAi.state to 4 and parks this class in state 10000; back clears the choices and returns
	 * to the menu.
	 */
	public void updateTargetSelect() {
		if (MainCanvas.isPressed(1)) {
			prevEnemy();
			while (this.enemies[this.enemyIndex].hp <= 0) {
				prevEnemy();
			}
		}
		if (MainCanvas.isPressed(16)) {
			nextEnemy();
			while (this.enemies[this.enemyIndex].hp <= 0) {
				nextEnemy();
			}
		}
		if (MainCanvas.isSelectPressed()) {
			System.out.println("----");

			addSelectedEnemy(this.enemyIndex);
			PlayerAi.state = 4;
			this.state = 10000;
		}
		if (MainCanvas.isBackPressed()) {
			clearSelectedSkills();
			clearSelectedEnemies();
			this.state = 0;
		}
	}

	/**
	 * Steps to the next enemy, living or not; callers loop past those with hp 0 or below.
	 */
	public void nextEnemy() {
		this.enemyIndex += 1;
		// enemyIndex wraps in both directions, so it always stays within 0..enemies.length-1.
		if (this.enemyIndex >= this.enemies.length) {
			this.enemyIndex = 0;
		}
	}

	/**
	 * Steps to the previous enemy, wrapping to the last one.
	 */
	public void prevEnemy() {
		this.enemyIndex -= 1;
		if (this.enemyIndex < 0) {
			this.enemyIndex = (this.enemies.length - 1);
		}
	}

	/**
	 * Same frame as drawPanel, plus the gold line and the two corner arrows.
	 */
	public void drawShopPanel(Graphics g) {
		int panelX = 32;
		int panelY = 56;

		int boxX = panelX + 1;
		int boxY = panelY + 20;
		int boxWidth = 174;
		int boxHeight = 150;

		int goldRowY = boxY + boxHeight;
		int goldRowHeight = 39;

		GameCanvas.drawPanel(32, 56, 176, 208, g);

		g.setColor(6439970);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(13481325);
		g.fillRect(boxX, goldRowY, boxWidth, goldRowHeight);
		g.setColor(6439970);
		g.drawRect(boxX, goldRowY, boxWidth, goldRowHeight);
		g.setColor(0);
		g.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		g.setColor(0);
		g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
		g.setColor(5592405);
		g.drawRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);

		g.drawImage(this.coinImage, 120 - (this.coinImage.getWidth() + 5), 264, Graphics.BOTTOM | Graphics.LEFT);
		GameCanvas.drawGlyphText(g, "" + this.player.gold, 120 + this.coinImage.getWidth(),
				264 - this.coinImage.getHeight(), 1);
		g.setClip(0, 0, 240, 320);
		g.drawImage(this.leftArrow, 34, panelY + 208, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.rightArrow, 207, panelY + 208, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws the shared list frame: the GameCanvas panel at (32, 56) sized 176 by 208, a 174 by 150
	 * list box at (33, 76) with three inner outlines, and a filled 39 px row below it at y 226.
	 */
	public void drawPanel(Graphics g) {
		int panelX = 32;
		int panelY = 56;

		int boxX = panelX + 1;
		int boxY = panelY + 20;
		int boxWidth = 174;
		int boxHeight = 150;

		int goldRowY = boxY + boxHeight;
		int goldRowHeight = 39;

		GameCanvas.drawPanel(32, 56, 176, 208, g);

		g.setColor(6439970);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(13481325);
		g.fillRect(boxX, goldRowY, boxWidth, goldRowHeight);
		g.setColor(6439970);
		g.drawRect(boxX, goldRowY, boxWidth, goldRowHeight);
		g.setColor(0);
		g.drawRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
		g.setColor(0);
		g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
		g.setColor(5592405);
		g.drawRect(boxX + 3, boxY + 3, boxWidth - 6, boxHeight - 6);
		g.setColor(0);
	}

	/**
	 * Splits text into lines narrower than lineWidth pixels, also breaking at each newline. A
	 * newline that comes right after a width break adds no blank line, and null text or font gives
	 * an empty array. For "ab\ncd" with a wide limit the first pass cuts at the newline and
	 * restarts at index 3, giving "ab" and "cd".
	 */
	private String[] wrapText(String text, int lineWidth, Font font) {
		Vector result = new Vector();
		if (text != null && font != null) {
			boolean insertNewline = false;
			int textLength = text.length();
			int lineLength = 0;
			int startIndex = 0;
			while (startIndex < textLength) {
				do {
					++lineLength;
					// grow the line until it is too wide or the text ends
				} while (lineLength + startIndex < textLength
						&& font.substringWidth(text, startIndex, lineLength + 1) < lineWidth);

				// endIndex is the end of the grown line, or the text's end when fewer characters
				// remain.
				int endIndex = (textLength - startIndex > lineLength) ? (lineLength + startIndex) : textLength;
				String segment = text.substring(startIndex, endIndex);
				int newlinePos = segment.indexOf(10);
				if (newlinePos == -1) {
					insertNewline = true;
					result.addElement(segment);
				} else {
					// Moves the end back to just after the newline, so the next line starts past
					// it.
					endIndex = endIndex - (segment.length() - newlinePos) + 1;
					segment = segment.substring(0, newlinePos);
					if (!insertNewline || segment.length() != 0) {
						insertNewline = false;
						result.addElement(segment);
					} else {
						insertNewline = false;
					}
				}
				startIndex = endIndex;
				lineLength = 0;
			}
		}
		String[] lines = new String[result.size()];
		result.copyInto(lines);
		return lines;
	}

	/**
	 * Centres lines as a block: the total height is n * (fontHeight + gap) - gap, and the top
	 * padding halves what remains of height - fontHeight - 5. With a 15 px font, gap 5, two lines
	 * and height 80, the total is 35, the padding 12, and the lines sit at y + 22 and y + 42.
	 */
	private void drawTextBlock(Graphics g, String[] lines, int lineGap, int x, int y, int width, int height) {
		int totalHeight = lines.length * (FightUI.font.getHeight() + lineGap) - lineGap;
		int topPadding = ((height - FightUI.font.getHeight() - 5) - totalHeight) >> 1;

		for (int i = 0; i < lines.length; i++) {
			int lineY = topPadding + i * (FightUI.font.getHeight() + lineGap)
					+ ((FightUI.font.getHeight() + lineGap) >> 1);

			// Each line is centred on the box's middle.
			g.drawString(lines[i], x + (width >> 1), y + lineY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Redraws only line lineIndex at the spot drawTextBlock gives it, so both must receive the
	 * same arguments.
	 */
	private void drawTextLine(Graphics g, String[] lines, int lineGap, int x, int y, int width, int height,
			int lineIndex) {
		int totalHeight = lines.length * (FightUI.font.getHeight() + lineGap) - lineGap;
		int topPadding = ((height - FightUI.font.getHeight() - 5) - totalHeight) >> 1;

		int lineY = topPadding + lineIndex * (FightUI.font.getHeight() + lineGap)
				+ ((FightUI.font.getHeight() + lineGap) >> 1);

		g.drawString(lines[lineIndex], x + (width >> 1), y + lineY, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Restores the fight after a paid revive. It also sets the fighter's savedAction back to the
	 * player's savedSkill and sets FightScene.battleActive and turnActive so turns run again.
	 */
	public void reviveSelected() {

		// Refills the hero's HP (slot 5) and CT, then returns every living enemy to
		// "stand" at its start position. Enemies at 0 hp or below are left as they are.
		this.battleState.player.currentStats[5] = this.battleState.player.maxStats[5];

		FightScene.player.player.currentEnergy = FightScene.player.player.maxEnergy;
		this.battleState.savedAction = this.battleState.player.savedSkill;
		for (int i = 0; i < this.enemies.length; i++) {
			if (this.enemies[i].hp > 0) {
				this.enemies[i].playAction("stand");
				this.enemies[i].setPosition(this.enemies[i].targetX, this.enemies[i].targetY);
				this.enemies[i].resetEnemy();
				this.enemies[i].turnCounter = 0;
			}
		}
		this.battleState.playAnimation("stand");
		FightScene.battleActive = true;
		FightScene.turnActive = true;
	}

	/**
	 * Ends a lost fight with the hero's HP and CT refilled.
	 */
	public void quitBattle() {
		this.battleState.player.currentStats[5] = this.battleState.player.maxStats[5];
		FightScene.player.player.currentEnergy = FightScene.player.player.maxEnergy;
		// Unlike reviveSelected, this ends the fight scene after refilling HP and CT.
		this.battleState.savedAction = 20;
		FightScene.battleActive = true;
		FightScene.running = false;
	}
}
