import javax.microedition.lcdui.Graphics;

/**
 * One enemy, with its HP and the maximum, its defense, and its turn gauge (turnCounter), which
 * gains turnSpeed per tick. Its sequences report to the actor it is bound to. On its turn
 * (state 0) it attacks the hero.
 */
public class EnemyActor extends Actor {
   /** Updates from the start of the turn to the blow, the length of its attack sequence. */
   private static final int ATTACK_STEPS = 12;
   private Animation animation;
   private FightScene scene;
   private PlayerAi target;
   public int targetX;
   public int targetY;
   public int maxHp;
   public int hp;
   public int minAtk;
   public int maxAtk;
   public int defense;
   public int dodgeRate;
   public int critRate;
   public int hitRate;
   public int turnSpeed;
   public String animName;
   public int turnCounter;
   public int state = 100;
   public int sequence;
   public boolean alive = true;

   public EnemyActor(Animation animation, FightScene scene) {
      super(animation.findSequence("stand"), 0, 0);
      this.animation = animation;
      this.scene = scene;
   }

   public void playAnimation(String name) {
      setAnimation(AnimationEvent.of(this.animation.findSequence(name)));
      setListener(this.target);
   }

   public void setTarget(int x, int y) {
      this.targetX = x;
      this.targetY = y;
   }

   public void bindTarget(PlayerAi target) {
      this.target = target;
      setListener(target);
   }

   public void drawEnemy(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
      draw(g, x, y, clipX, clipY, clipW, clipH);
   }

   /**
    * Runs every frame: advances the animation and, on this enemy's turn, its attack. The blow
    * lands when the attack sequence is through; then the gauges run again.
    */
   public void updateState() {
      tick();
      if (this.state != 0) {
         return;
      }
      if (FightScene.battleUi.enemyActionStep++ == 0) {
         playAction("攻击");
      }
      if (FightScene.battleUi.enemyActionStep < ATTACK_STEPS) {
         return;
      }
      Fighter hero = FightScene.player;
      Frame frame = hero.getSprite().getCurrentFrame();
      if (GameUtil.randomInt(0, 99) < this.hitRate) {
         int damage = GameUtil.randomBetween(this.minAtk, this.maxAtk);
         int style = 1;
         if (GameUtil.randomInt(0, 99) < this.critRate) {
            damage *= 2;
            style = 2;
         }
         hero.player.currentStats[5] = GameUtil.clamp(hero.player.currentStats[5] - damage, 0, hero.player.maxStats[5]);
         FightUI.effectList.add(new NumberDisplay(frame.width, hero.posX - frame.width / 2, hero.posY - frame.height, damage, style));
         hero.play("受伤");
      } else {
         FightUI.effectList.add(new NumberDisplay(hero.posX - frame.width / 2, hero.posY - frame.height, 3));
      }
      playAction("stand");
      this.state = 100;
      this.scene.enemyTurn = false;
      FightScene.turnActive = true;
      FightScene.battleActive = true;
   }

   /**
    * Back at its start after a revive: no turn of its own pending.
    */
   public void resetEnemy() {
      this.state = 100;
   }

   public void releaseRefs() {
      this.animation = null;
      this.scene = null;
      this.target = null;
   }
}
