/*
 * Runs the player's side of a turn-based fight as a state machine on the static int state, where
 * 100 means idle. Each frame, advance checks for death, runs tickState for states that act at
 * once, and keeps QTE targeting and the fade finisher going. handleAnimationEnd advances the
 * states that wait for an animation to end. Animation scripts reach runScript, which sets states,
 * applies damage through the four attack methods, or lets checkNextEnemy choose the next step. The
 * turn walks FightUI.selectedSkills and selectedEnemies by the static attackIndex, and resetBattle
 * clears them and returns to idle.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Acts as an Actor and as the listener that tickState registers on the player and on the skill
 * effect, so animation ends from both reach this object.
 */
public class PlayerAi extends Actor implements AnimationListener {
	
	private Animation animation;
	private FightScene scene;
	private ExpressionEvaluator evaluator;
	/**
	 * Gives the random gain added to hitRate in enemyAttack; combatRandom gives the hit and crit
	 * rolls.
	 */
	private Random randomRoll;
	private Random combatRandom;
	/**
	 * Index of the next strike in both selectedSkills and selectedEnemies. stateStrike raises it
	 * after each strike, so attackIndex - 1 then names the skill just used; resetBattle, state 16
	 * and cleanup set it back to 0.
	 */
	private static int attackIndex;
	/**
	 * Index into selectedEnemies for the dodge path's target in stateFlash; reset to 0 with each
	 * new turn.
	 */
	private int enemyIndex;
	/**
	 * Shared by all paths. stateStrike and stateFlash set it, and the loops in finishAllEnemies
	 * and magicQteAttack overwrite it, leaving it as the last entry of enemyList.
	 */
	private static EnemyActor currentEnemy;
	/**
	 * Enemy being checked by the QTE loop in state 3.
	 */
	private static EnemyActor loopEnemy;
	/**
	 * Set to the most recently built PlayerAi and cleared by cleanup.
	 */
	public static PlayerAi instance;
	// 100 means idle, no battle action running
	public static int state;
	/**
	 * Set by stateDodge and cleared by stateDecide. While true it blocks the QTE check in state 3,
	 * and it lets a crit in enemyAttack set qteTriggered.
	 */
	public boolean isDodging;
	/**
	 * While true, advance turns on targeting, pauses the player's sprite and refreshes the attack
	 * key on every frame.
	 */
	public static boolean qteTriggered;
	/**
	 * When true, an enemy beaten script calls playerQteAttack instead of enemyAttack.
	 */
	public static boolean counterMode;
	/**
	 * Some codes have no name: 3 closes the strike sequence, 8 returns from the dodge strike, 11
	 * leads to stateStrike, 14 replays a second attack, 16 resets the turn, and 101 halts after
	 * finishAllEnemies.
	 */
	public final int stateDecide = 0;
	public final int stateAttackPrep = 1;
	public final int stateStrike = 2;
	public final int stateDodge = 4;
	public final int stateFlash = 5;
	public final int stateAttackOne = 6;
	public final int stateWaitEnd = 7;
	public final int stateHit = 9;
	public final int stateHurt = 10;
	public final int stateQte = 12;
	public final int stateCancel = 13;
	public final int stateEnd = 15;
	static {
		// The class starts idle, with the strike index at the first selected entry.
		attackIndex = 0;
		state = 100;
	}
	
	/**
	 * Starts on the stand sequence at (0, 0) and registers itself as instance.
	 */
	public PlayerAi(Animation animation, FightScene scene) {
		super(animation.findSequence("stand"), 0, 0);
		enemyIndex = 0;
		instance = this;
		this.animation = animation;
		this.scene = scene;
		evaluator = new ExpressionEvaluator();
		randomRoll = new Random();
		combatRandom = new Random();
	}
	
	/**
	 * Moves an active state forward through handleAnimationEnd. When idle, it picks a pose from
	 * HP, which is currentStats[5]. Example: with max 200 the threshold is 200 * 35 / 100 = 70, so
	 * HP 69 plays the pose, while 70 and 0 do not.
	 */
	public void updateState(AnimationEvent event) {
		if (state != 100) {
			handleAnimationEnd();
		} else if (FightScene.player.player.currentStats[5] < FightScene.player.player.maxStats[5] * 35 / 100 && FightScene.player.player.currentStats[5] > 0) {
			FightScene.player.play("\u865a\u5f31");
		}

		// Runs only when this object is also a GameScreen.
		if (this instanceof GameScreen) {
			scene.skillEffect.play("stand");
		}
	}
	
	public void onEnter(AnimationEvent event) {}
	
	/**
	 * Sets the listener after setAnimation, so that it lands on the sprite of the new sequence.
	 */
	public void playAnimation(String name) {
		setAnimation(AnimationEvent.of(animation.findSequence(name)));
		getSprite().setListener(this);
	}
	public void paint(Graphics g, int x, int y, int anchor, int dir, int translateX, int translateY) {
		super.paint(g, x, y, anchor, dir, translateX, translateY);
	}
	
	/**
	 * Checking for death first lets HP 0 reach stateEnd before tickState runs in the same frame.
	 * Checking idle after tickState catches a state that tickState just set to 100.
	 */
	public boolean advance() {
		// The state != stateEnd guard keeps the death animation from being replayed while stateEnd
		// is pending.
		if (FightScene.player.player.currentStats[5] <= 0
			&& state != stateEnd) {
			FightScene.player.play("\u6b7b\u4ea1");
			state = stateEnd;
			FightScene.log("DIE", 1);
		}

		if (state != 100) {
			tickState();
		}
		if (state == 100) {
			FightScene.attackPending = false;
		}
		if (qteTriggered) {
			FightScene.battleUi.targeting = true;
			FightScene.player.getSprite().pause();
			FightScene.battleUi.updateAttackKey();
		}
		// Moving fadeStep to 11 stops finishAllEnemies from running again on later frames.
		if (FightScene.fadeStep == 10) {
			finishAllEnemies();
			FightScene.fadeStep = 11;
		}
		// Forces stateEnd, so the next advance runs the end handling in tickState.
		if (!FightScene.player.alive) {
			state = stateEnd;
		}

		return super.tick();
	}
	
	/**
	 * Returns to idle and opens a fresh turn. It clears both selection lists, both indexes and the
	 * QTE flags, and sets attackPending true.
	 */
	public void resetBattle() {
		FightScene.turnActive = true;
		FightScene.battleUi.state = 100;
		FightScene.battleActive = true;
		state = 100;
		attackIndex = 0;
		enemyIndex = 0;
		FightUI.selectedSkills.clear();
		FightUI.selectedEnemies.clear();
		FightScene.player.turnState = 0;
		FightScene.battleUi.resetTurn();
		qteTriggered = false;
		counterMode = false;
		FightScene.attackPending = true;
	}
	
	/**
	 * After an item is used: back to "stand", or to the weak pose while HP is below 35%.
	 */
	public void refresh() {
		FightScene.player.play("stand");
		updateState(null);
	}

	public void setState(int newState) {
		state = newState;
	}

	/**
	 * Handles the states that act at once on each frame: 0, 2, 4 and 15. They set waiting states
	 * for handleAnimationEnd, and other states do nothing here.
	 */
	public void tickState() {
		switch (state) {
		// Four listed skills take the cast path and wait in stateWaitEnd (7). Any other skill
		// plays the move animation and goes to 11, which handleAnimationEnd turns into
		// stateStrike.
		case stateDecide:
			isDodging = false;
			// Skill names are compared after trimSuffix removes their last two characters.
			if (trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5929\u706b")
				|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5730\u7206\u55b7\u6cc9")
				|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u51b2\u7075")
				|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5251\u706b")) {
				FightScene.player.play("\u65bd\u6cd5");
				FightScene.log("\u65bd\u6cd5", 1111);
				setState(stateWaitEnd);
			} else {
				FightScene.player.play("\u95ea\u8eab");
				FightScene.log("\u95ea\u8eab2", 1111);
				setState(11);
			}
			// Listening on the player and the skill effect is how animation ends bring the waiting
			// states forward.
			FightScene.player.setListener(this);
			scene.skillEffect.setListener(this);
			break;
		// While attackIndex is below the selected enemy count, strikes that enemy with the skill
		// at the same index, adds its energyGain, moves on and waits in 7. With two enemies
		// selected, strikes run at 0 and 1, and the third visit sets 3.
		case stateStrike:
			try {
				FightScene.log((new StringBuffer())
					.append("\u653b\u51fbnext\u7d22\u5f15")
					.append(attackIndex)
					.toString(),
					11);
				FightScene.log((new StringBuffer())
					.append("NPC\u5bf9\u8c61\u5217\u8868")
					.append(FightUI.selectedEnemies.count())
					.toString(),
					11);
				if (attackIndex < FightUI.selectedEnemies.count()) {
					FightScene.log("\u5f00\u59cb\u653b\u51fb", 1111);
					currentEnemy = (EnemyActor) FightUI.selectedEnemies.get(attackIndex);
					currentEnemy.bindTarget(this);
					if (trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5929\u706b")
						|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5730\u7206\u55b7\u6cc9")
						|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u51b2\u7075")
						|| trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5251\u706b")) {
						FightScene.log("\u5f00\u59cb\u653b\u51fb3", 1111);
						// Cast skills play the effect on the enemy and leave the player where they
						// are. Other skills also place the player 50 px to the right of the enemy.
						scene.skillEffect.setPosition(currentEnemy.posX, currentEnemy.posY);
						scene.skillEffect.play(trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name));
					} else {
						scene.skillEffect.setPosition(currentEnemy.posX, currentEnemy.posY);
						FightScene.player.setPosition(currentEnemy.posX + 50, currentEnemy.posY);
						scene.skillEffect.play(trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name));
						FightScene.player.play(trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name));
					}
					FightScene.player.energy += FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).energyGain;
					// Raised after the energy gain, so that attackIndex - 1 points at this skill
					// for checkNextEnemy, magicAttack and magicQteAttack.
					attackIndex++;
					setState(7);
				} else {
					FightScene.log("\u5f00\u59cb\u653b\u51fb2", 1111);
					setState(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error - >State -> STRAT");
				MainMidlet.showAlert((new StringBuffer())
					.append("Error - >State -> STRAT")
					.append(e)
					.toString());
			}

			break;

		// Plays the move animation and waits in stateFlash for it to end.
		case stateDodge:
			isDodging = true;
			FightScene.player.play("\u95ea\u8eab");
			FightScene.player.setListener(this);
			setState(stateFlash);
			FightScene.log("\u95ea\u8eab", 1111);
			break;

		// If stageLevel is found in GameUtil.noReliveStages, the battle leaves through
		// exitBattleRelive (UI state 15) with no death animation. Otherwise the death animation
		// plays and exitBattle sets UI state 7. Both set state to 100.
		case stateEnd:
			StringBuffer buffer = (new StringBuffer())
				.append("Tool.ET_NOTALLOWRELIVE_ARRAY[i]");
			FightScene.log(buffer.append(FightScene.stageLevel).toString(), 2);
			for (int i = 0; i < GameUtil.noReliveStages.length; i++) {
				if (GameUtil.noReliveStages[i] == FightScene.stageLevel) {
					StringBuffer buffer1 = (new StringBuffer())
						.append("Tool.ET_NOTALLOWRELIVE_ARRAY[i]::")
						.append(GameUtil.noReliveStages[i])
						.append("antcanvas.etid");
					FightScene.log(buffer1.append(FightScene.stageLevel).toString(), 2);
					exitBattleRelive();
					return;
				}
			}
			FightScene.player.play("\u6b7b\u4ea1");
			exitBattle();
			break;

		default:
			break;
		}
	}

	/**
	 * Moves forward the states that wait for an animation to end; updateState calls it whenever
	 * state is not 100.
	 */
	public void handleAnimationEnd() {
		switch (state) {
		case 3:
			try {
				// A QTE starts only when the player was not dodging, energy is at least 100, and
				// some enemy still has hp above 0. Otherwise the player goes home to (150, 170)
				// and the turn resets.
				for (int i = 0; i < FightUI.enemyList.count(); i++) {
					loopEnemy = (EnemyActor) FightUI.enemyList.get(i);
					if (!isDodging) {
						if (loopEnemy.hp > 0
							&& FightScene.player.energy >= 100) {
							qteTriggered = true;
							FightScene.turnActive = false;
							FightScene.player.play("QTE\u65bd\u6cd5");
							// State 13 has no case here or in tickState, so the machine holds
							// until runScript or another caller sets a new state.
							setState(13);
							return;
						}
					}
				}
				System.out.println("33434234234");
				// (150, 170) is the player's home spot, also used by cases 8, 9 and 16.
				FightScene.player.setPosition(150, 170);
				FightScene.player.play("stand");
				resetBattle();
			} catch (Exception e) {
				e.printStackTrace();
				FightScene.log("Error -> State -> END", 1);
				MainMidlet.showAlert((new StringBuffer())
					.append("Error -> State -> END")
					.append(e)
					.toString());
			}
			break;

		case stateFlash:
			// When enemyIndex is past the selected list, the state stays 5 until the next
			// animation end.
			if (enemyIndex < FightUI.selectedEnemies.count()) {
				currentEnemy = (EnemyActor) FightUI.selectedEnemies.get(enemyIndex);
				currentEnemy.bindTarget(this);

				FightScene.player.setPosition(currentEnemy.posX + 50, currentEnemy.posY);
				setState(stateAttackOne);
			}
			break;

		case stateAttackOne:
			FightScene.player.play("\u653b\u51fb\u4e00");
			setState(8);
			break;

		// Ends the dodge strike: move home, then close the turn through state 3.
		case 8:
			FightScene.player.play("\u95ea\u8eab");
			FightScene.player.setPosition(150, 170);
			setState(3);
			break;

		// Goes home and back to stateDecide, where the next skill picks the cast path or the move
		// path.
		case stateHit:
			FightScene.player.play("\u95ea\u8eab");
			FightScene.player.setPosition(150, 170);
			setState(stateDecide);
			break;

		// checkNextEnemy sets stateHurt only while attackIndex is below selectedSkills.size(), and
		// this case reads the enemy at that index. If it is the enemy just struck, the strike
		// repeats in place; otherwise the player moves beside the next enemy first.
		case stateHurt:
			EnemyActor nextEnemy = (EnemyActor) FightUI.selectedEnemies
				.get(attackIndex);

			if (currentEnemy.equals(nextEnemy)) {
				setState(stateStrike);
			} else {
				FightScene.player.setPosition(nextEnemy.posX + 50,
					nextEnemy.posY);
				FightScene.player.play("\u95ea\u8eab");
				setState(stateStrike);
			}
			break;

		case 11:
			setState(stateStrike);
			break;

		case stateQte:
			FightScene.player.play("\u95ea\u8eab");
			FightScene.player.setPosition(currentEnemy.posX + 50, currentEnemy.posY);
			setState(stateStrike);
			break;

		// Replays the second attack without changing state.
		case 14:
			FightScene.player.play("\u653b\u51fb\u4e8c");
			break;

		// Does the same reset as resetBattle, placing the player home on stand, but leaves
		// player.turnState as it is. A player test script sets this state.
		case 16:
			FightScene.player.setPosition(150, 170);
			FightScene.player.play("stand");
			FightScene.log("ATTACKNED---\u300b", 1);
			FightScene.turnActive = true;
			FightScene.battleUi.state = 100;
			FightScene.battleActive = true;
			state = 100;
			attackIndex = 0;
			enemyIndex = 0;
			FightUI.selectedSkills.clear();
			FightUI.selectedEnemies.clear();
			FightScene.battleUi.resetTurn();
			qteTriggered = false;
			counterMode = false;
			FightScene.attackPending = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Picks what follows a strike from two skills: the previous one (attackIndex - 1, at least 0
	 * after stateStrike) and the next one, each tested against five listed names. With skills
	 * left: previous and next both unlisted give stateHurt, a listed next gives stateHit, and a
	 * listed previous gives stateDecide. With none left: an unlisted previous gives 8, a listed
	 * one gives 3. Example: two skills, after the first strike attackIndex 1 < 2, so skills 0 and
	 * 1 are compared.
	 */
	public void checkNextEnemy() {
		if (attackIndex < FightUI.selectedSkills.size()) {
			if (!trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5929\u706b")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name)
					.equals("\u5730\u7206\u55b7\u6cc9")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u51b2\u7075")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5251\u706b")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5251\u51a2")) {
				if (!trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5929\u706b")
					&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name)
						.equals("\u5730\u7206\u55b7\u6cc9")
					&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u51b2\u7075")
					&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5251\u706b")
					&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex)).name).equals("\u5251\u51a2")) {
					setState(stateHurt);
					FightScene.log("IfEnemy()CHANGE_2", 1);
				} else {
					setState(stateHit);
					FightScene.log("IfEnemy()CHANGE", 1);
				}
			} else {
				setState(stateDecide);
				FightScene.log("IfEnemy()DODGE", 1);
			}
		} else {
			if (!trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5929\u706b")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name)
					.equals("\u5730\u7206\u55b7\u6cc9")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u51b2\u7075")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5251\u706b")
				&& !trimSuffix(FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).name).equals("\u5251\u51a2")) {
				setState(8);
				FightScene.log("IfEnemy()FLASH", 1);
			} else {
				setState(3);
				FightScene.log("IfEnemy()END", 1);
			}
		}
	}

	/**
	 * Runs a ';'-separated list of commands of the form target.command(args). Blank input does
	 * nothing, and one trailing ';' is dropped first. The prefix picks the target, and the first
	 * endsWith match picks the action, so the order of the tests matters. Example:
	 * "magic.IfEnemy()" gives the action "IfEnemy" and calls checkNextEnemy.
	 */
	public void runScript(Object script, Object source) {
		String line = ((String) script).trim();
		if (line.length() <= 0) {
			return;
		}
		if (line.endsWith(";")) {
			line = line.substring(0, line.length() - 1);
		}
		String scripts[] = StringUtil.split(line, ";");
		for (int i = 0; i < scripts.length; i++) {
			scripts[i] = scripts[i].trim();
			String action = parseCommand(scripts[i]);
			String args[] = FightScene.parseArgs(scripts[i]);
			FightScene.log((new StringBuffer()).append("script->").append(scripts[i]).toString(), 1);
			if (scripts[i].startsWith("player")) {
				if (action.endsWith("test")) {
					// State 16 resets the turn at the next animation end.
					state = 16;
				} else if (action.endsWith("QTE")) {
					if (Math.abs(randomRoll.nextInt() % 1) != 0) {
						currentEnemy.playAction("stand");
					}
				} else if (action.endsWith("start")) {
					// Sets the state from args[0] through the evaluator, then rewinds the player's
					// sprite and pauses it until a resume command arrives.
					setState((int) evaluator.evaluate(args[0]));
					FightScene.player.getSprite().reset();
					FightScene.player.getSprite().pause();
				} else if (action.endsWith("end")) {
					setState((int) evaluator.evaluate(args[0]));
				} else if (action.endsWith("openzhendong")) {
					FightScene.backgroundScrolling = true;
				} else if (action.endsWith("closezhendong")) {
					FightScene.backgroundScrolling = false;
				}
			} else if (scripts[i].startsWith("enemy")) {
				// Enemy test commands are ignored.
				if (!action.endsWith("test")) {
					// In counterMode the damage comes from playerQteAttack. Otherwise enemyAttack
					// runs only when no QTE is pending, so during a QTE only the enemy's action
					// plays. An exception skips that action but not the remaining scripts.
					if (action.endsWith("beaten")) {
						try {
							if (counterMode) {
								playerQteAttack();
							} else if (!qteTriggered) {
								enemyAttack();
							}
							currentEnemy.playAction(args[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (action.endsWith("shanghai")) {
						FightScene.player.play(args[0]);
					} else if (action.endsWith("stand")) {
						currentEnemy.playAction(args[0]);
					}
				}
			} else if (scripts[i].startsWith("Tools")) {

				if (action.endsWith("ShowHurt")) {
					// Sets the battle UI state to the value of args[0].
					FightScene.battleUi.state = (int) evaluator.evaluate(args[0]);
				}
			} else if (scripts[i].startsWith("magic")) {
				if (action.endsWith("SkyFire")) {
					FightScene.player.getSprite().resume();
				} else if (action.endsWith("ENDQTE")) {
					FightScene.player.getSprite().resume();
					state = 3;
				} else if (action.endsWith("IfEnemy")) {
					checkNextEnemy();
				} else if (action.endsWith("JIANZHONGQTE")) {
					// This QTE needs only 10 energy, while state 3 asks for 100.
					if (FightScene.player.energy >= 10) {
						FightScene.battleUi.targeting = true;
						FightScene.player.getSprite().pause();
						FightScene.battleUi.updateAttackKey();
					}
				} else if (action.endsWith("end")) {
					setState((int) evaluator.evaluate(args[0]));
				} else if (action.endsWith("magicbeaten")) {
					magicAttack();
					currentEnemy.playAction(args[0]);
				} else if (action.endsWith("magicQteBeaten")) {
					magicQteAttack(args[0]);
				}
			}
		}
	}

	// Extracts the command name between the first '.' and the '('
	public static String parseCommand(String command) {
		return command.substring(1 + command.indexOf("."), command.indexOf("("));
	}

	// Drops the last two characters of the given text
	public String trimSuffix(String text) {
		StringBuffer buffer = new StringBuffer(text);
		buffer.delete(buffer.length() - 2, buffer.length());
		return new String(buffer);
	}

	/**
	 * Damage is GameUtil.randomBetween(minAttack, maxAttack) minus defense, with no hit or crit
	 * roll. Example: a draw of 40 against defense 15 gives 25, shown in style 1.
	 */
	public void playerQteAttack() {
		int attackDamage = GameUtil.randomBetween(
			FightScene.player.minAttack, FightScene.player.maxAttack)
			- currentEnemy.defense;
		FightScene.log((new StringBuffer())
			.append("PlayerAtkQte()-->")
			.append(attackDamage)
			.toString(), 1);
		FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame().getBounds().width,
			currentEnemy.posX - currentEnemy.getSprite().getFrame().getBounds().width / 2,
			currentEnemy.posY - currentEnemy.getSprite().getFrame().getBounds().height,
			attackDamage, 1));
		currentEnemy.hp -= attackDamage;
		// hp is what damage reduces and never goes below 0. Code elsewhere treats hp above 0 as
		// an enemy still standing.
		if (currentEnemy.hp < 0) {
			currentEnemy.hp = 0;
		}
	}

	/**
	 * Resolves the player's normal strike on currentEnemy. A hit applies a crit or a normal hit,
	 * and a miss shows a style-3 display with no number.
	 */
	public void enemyAttack() {
		// This attack's hit is the player's hitRate plus a random gain; with hitRate 40 it adds 0
		// to 9. The player's own hitRate stays as it is.
		int hitRate = FightScene.player.hitRate + Math
			.abs(randomRoll.nextInt() % (FightScene.player.hitRate >> 2));
		// When the boosted hit leads dodgeRate by 10 or less, a roll of 0 to 10 out of 0 to 99
		// hits, which is 11 of 100 values.
		if (hitRate - currentEnemy.dodgeRate <= 10) {
			int roll = Math.abs(combatRandom.nextInt() % 100);
			if (roll <= 10 && roll >= 0) {
				int baseDamage = GameUtil.randomBetween(
					FightScene.player.minAttack, FightScene.player.maxAttack);
				// A crit is 2 * base - defense and a normal hit is base - defense, both floored at
				// 1. With base 30 and defense 20, that gives 40 and 10.
				if (Math.abs(combatRandom.nextInt() % 100) < FightScene.player.critRate) {
					int damage = baseDamage * 2 - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log((new StringBuffer())
						.append("BaojI()-->")
						.append(damage)
						.toString(), 1);
					FightUI.effectList.add(new NumberDisplay(
						currentEnemy.getSprite().getFrame().getBounds().width, currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, damage, 2));
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
					// A crit on the dodge path that leaves the enemy standing opens a QTE.
					if (isDodging && currentEnemy.hp > 0) {
						qteTriggered = true;
					}
				} else {
					int damage = baseDamage - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log((new StringBuffer())
						.append("putong()-->")
						.append(damage)
						.toString(), 1);
					FightUI.effectList.add(new NumberDisplay(
						currentEnemy.getSprite().getFrame().getBounds().width, currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, damage, 1));
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
				}
			} else {
				FightScene.log("|||||||||||||||||MISS||||||||||||||||()-->0",
					1);
				FightUI.effectList
					.add(new NumberDisplay(
						currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, 3));
			}
		} else {
			int roll = Math.abs(combatRandom.nextInt() % 100);
			// Otherwise the roll must be above 0 and below the difference. Example: hit 45 and
			// dodge 20 give 25, so rolls 1 to 24 hit.
			if (roll < hitRate - currentEnemy.dodgeRate
				&& roll > 0) {
				int baseDamage = GameUtil.randomBetween(
					FightScene.player.minAttack, FightScene.player.maxAttack);
				if (Math.abs(combatRandom.nextInt() % 100) < FightScene.player.critRate) {
					int damage = baseDamage * 2 - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log(
						(new StringBuffer())
							.append("=======baoji==============-->")
							.append(damage).toString(),
						1);
					FightUI.effectList.add(new NumberDisplay(
						currentEnemy.getSprite().getFrame().getBounds().width, currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, damage, 2));
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
					if (isDodging && currentEnemy.hp > 0) {
						qteTriggered = true;
					}
				} else {
					int damage = baseDamage - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log(
						(new StringBuffer())
							.append("=======putong==============-->")
							.append(damage).toString(),
						1);
					FightUI.effectList.add(new NumberDisplay(
						currentEnemy.getSprite().getFrame().getBounds().width, currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, damage, 1));
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
				}
			} else {
				FightScene.log(
					"=======Miss==============-->", 1);
				FightUI.effectList
					.add(new NumberDisplay(
						currentEnemy.posX
							- currentEnemy.getSprite().getFrame().getBounds().width / 2,
						currentEnemy.posY
							- currentEnemy.getSprite().getFrame().getBounds().height, 3));
			}
		}
		System.out.println((new StringBuffer()).append("type").append(isDodging).toString());
	}

	/**
	 * Adds the power of the skill just used (attackIndex - 1) to both ends of the range. There is
	 * no hit roll, so this always lands for at least 1.
	 */
	public void magicAttack() {
		// Example: with attack 20 to 30 and power 15, the base is drawn from 35 to 45; a crit
		// doubles it before defense is taken off.
		int baseDamage = GameUtil.randomBetween(
			FightScene.player.minAttack
				+ FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).power,
			FightScene.player.maxAttack
				+ FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).power);
		int roll = combatRandom.nextInt();
		// The roll runs 0 to 99, so critRate 100 or above always crits and 0 never does.
		if (Math.abs(roll % 100) < FightScene.player.critRate) {
			int damage = baseDamage * 2 - currentEnemy.defense;
			if (damage <= 0) {
				damage = 1;
			}
			FightScene.log("BaoJi------->", 1);
			currentEnemy.hp -= damage;
			if (currentEnemy.hp < 0) {
				currentEnemy.hp = 0;
			}
			FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame()
				.getBounds().width, currentEnemy.posX
				- currentEnemy.getSprite().getFrame().getBounds().width / 2, currentEnemy.posY
				- currentEnemy.getSprite().getFrame().getBounds().height, damage, 2));
		} else {
			int damage = baseDamage - currentEnemy.defense;
			if (damage <= 0) {
				damage = 1;
			}
			FightScene.log("putong------->", 1);
			currentEnemy.hp -= damage;
			if (currentEnemy.hp < 0) {
				currentEnemy.hp = 0;
			}
			FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame()
				.getBounds().width, currentEnemy.posX
				- currentEnemy.getSprite().getFrame().getBounds().width / 2, currentEnemy.posY
				- currentEnemy.getSprite().getFrame().getBounds().height, damage, 1));
		}
	}

	/**
	 * Shows each remaining hp as a style-2 number, then zeroes it. State 101 matches no case
	 * and is not 100, so the machine stops and attackPending stays true.
	 */
	public void finishAllEnemies() {
		for (int i = 0; i < FightUI.enemyList.count(); i++) {
			currentEnemy = (EnemyActor) FightUI.enemyList.get(i);
			if (currentEnemy.hp > 0) {
				FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame()
					.getBounds().width, currentEnemy.posX
					- currentEnemy.getSprite().getFrame().getBounds().width / 2, currentEnemy.posY
					- currentEnemy.getSprite().getFrame().getBounds().height, currentEnemy.hp, 2));
				// Zeroed after its number is queued, so the display shows the hp that was left.
				currentEnemy.hp = 0;
			}
		}
		state = 101;
		FightScene.attackPending = true;
	}

	/**
	 * Each standing enemy in enemyList takes its own damage and crit roll and plays the given
	 * action. Enemies already at 0 are skipped. The power is that of the last skill used
	 * (attackIndex - 1), as in magicAttack.
	 */
	public void magicQteAttack(String action) {
		for (int i = 0; i < FightUI.enemyList.count(); i++) {
			currentEnemy = (EnemyActor) FightUI.enemyList.get(i);
			if (currentEnemy.hp > 0) {
				// Each enemy draws its own base and crit roll, so results differ across enemies.
				int baseDamage = GameUtil.randomBetween(
					FightScene.player.minAttack
						+ FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).power,
					FightScene.player.maxAttack
						+ FightScene.player.getSkill(FightUI.selectedSkills.getInt(attackIndex - 1)).power);
				int roll = combatRandom.nextInt();
				if (Math.abs(roll % 100) < FightScene.player.critRate) {
					int damage = baseDamage * 2 - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log("baoji----->", 1);
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
					FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame()
						.getBounds().width, currentEnemy.posX
						- currentEnemy.getSprite().getFrame().getBounds().width / 2, currentEnemy.posY
						- currentEnemy.getSprite().getFrame().getBounds().height, damage, 2));
				} else {
					int damage = baseDamage - currentEnemy.defense;
					if (damage <= 0) {
						damage = 1;
					}
					FightScene.log(
						(new StringBuffer()).append("putong---------->")
							.append(damage).toString(),
						1);
					currentEnemy.hp -= damage;
					if (currentEnemy.hp < 0) {
						currentEnemy.hp = 0;
					}
					FightUI.effectList.add(new NumberDisplay(currentEnemy.getSprite().getFrame()
						.getBounds().width, currentEnemy.posX
						- currentEnemy.getSprite().getFrame().getBounds().width / 2, currentEnemy.posY
						- currentEnemy.getSprite().getFrame().getBounds().height, damage, 1));
				}
				// Plays for each enemy that was standing before the hit, including those it brings
				// to 0.
				currentEnemy.playAction(action);
			}
		}
	}

	/**
	 * Ends the battle, sets the UI to state 7 and leaves the machine idle.
	 */
	public void exitBattle() {
		FightScene.battleActive = false;
		FightScene.player.turnState = 0;
		FightScene.battleUi.state = 7;
		state = 100;
	}

	/**
	 * Drops the references this object holds and resets the statics currentEnemy, loopEnemy,
	 * instance and attackIndex. Nothing here may run after it, as the evaluator and Randoms are
	 * gone.
	 */
	public void cleanup() {
		currentEnemy = null;
		scene = null;
		evaluator = null;
		randomRoll = null;
		combatRandom = null;
		animation = null;
		instance = null;
		attackIndex = 0;
		loopEnemy = null;
	}

	/**
	 * Like exitBattle but sets UI state 15; stateEnd picks it when stageLevel is in
	 * noReliveStages.
	 */
	public void exitBattleRelive() {
		FightScene.battleActive = false;
		FightScene.player.turnState = 0;
		FightScene.battleUi.state = 15;
		state = 100;
	}

}
