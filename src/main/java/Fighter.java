/**
 * The hero in battle. Its HP and CT belong to the party member (player);
 * its attack, hit and crit rates, speed and the size of its energy bar come from its unit data.
 * Energy builds with each skill used; at 100 a QTE can follow the round.
 */
public class Fighter extends PlayerAi {
   public PartyMember player;
   public int energy;
   public int maxRage;
   public int minAttack;
   public int maxAttack;
   public int hitRate;
   public int critRate;
   public int turnCounter;
   public int turnSpeed;
   public int actionsLeft;
   public int turnState;
   public boolean alive = true;
   public int maxCt;
   public int remainingCt;
   public int savedAction;
   public boolean battleOver;
   public int turn;

   public Fighter(Animation animation, LayoutConfig layout, FightScene scene, UnitData[] units, PartyMember member) {
      super(animation, scene);
      this.player = member;
      UnitData unit = units[0];
      this.energy = member.energy;
      this.maxRage = unit.maxMp;
      this.minAttack = unit.attack;
      this.maxAttack = unit.attack + unit.magic;
      this.hitRate = unit.agility;
      this.critRate = unit.luck;
      this.turnSpeed = unit.speed;
      this.maxCt = member.maxEnergy;
      setPosition(layout.getWidth(), layout.getHeight());
   }

   public SkillDefinition getSkill(int id) {
      return GameCanvas.skills[id];
   }

   public SkillDefinition getUnit(int id) {
      return getSkill(id);
   }

   public int getUnitCount() {
      return GameCanvas.skills.length;
   }

   /**
    * Runs the player's state machine, which ends by advancing its animation.
    */
   public void update() {
      advance();
   }

   /**
    * The QTE blow: the state machine follows it as its attack-two state.
    */
   public void attack(PlayerAi target) {
      target.setState(14);
   }

   /**
    * The fight scene cleans the player and then PlayerAi.instance, which is this same object, so
    * it stays the instance after PlayerAi's cleanup.
    */
   public void cleanup() {
      super.cleanup();
      instance = this;
   }
}
