/*
 * Keeps a fighting unit's state: current and maximum stat arrays, 3 by 3 slot grids, buff and
 * debuff tables, position, action points and flags. readData and copyFrom fill the template parts,
 * namely the maximums, base arrays, text, codes and animator, and resetStats then copies those
 * templates into the working arrays. applyAttack and applyAttackAndLog apply an ItemEffect to stat
 * index 5, while skill id 99 is handed to the overridable useSkill. All fields are public, so
 * callers may also change them directly.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class CombatUnit extends DataRecord {
   public static int lastHealAmount;
   public short[] codes = new short[0];
   public int health = 0;
   public int recoverySpeed = 15;
   public int frame = 0;
   public int state = 0;
   public int energy = 0;
   public int turn = 0;
   public boolean active = false;
   public boolean visible = true;
   public boolean canAct = true;
   public int posX = 0;
   public int posY = 0;
   public int cursor = 0;
   /**
    * Six entries that resetStats refills from maxStats; the effect methods change only index 5.
    */
   public int[] currentStats = new int[6];
   public int[] fallbackStats = new int[3];
   public int[][] activeSlots = new int[3][3];
   public int[] maxStats = new int[6];
   public int[] baseStats = new int[3];
   public int[][] baseSlots = new int[3][3];
   public int itemId = 0;
   /**
    * -1 means no slot is locked. Any other value is used as an index into a three-entry array in
    * the effect methods, so it must be 0, 1 or 2.
    */
   public int lockedSlot = -1;
   public int chargeTurns = 0;
   public String name = "";
   public short actionPoints = 20;
   public short maxActionPoints = 20;
   public boolean stunned = false;
   public int bonusAttack = 0;
   public int bonusDefense = 0;
   public String description = "";
   public int attackPower = 0;
   public int defensePower = 0;
   /**
    * Ten rows of two ints. resetStats marks a row empty by setting column 0 to -1 and leaves
    * column 1 as it was.
    */
   public int[][] buffs = new int[10][2];
   public int[][] debuffs = new int[10][2];
   public boolean flying = false;
   public boolean hidden = false;
   public int targetId = -1;
   public AnimationData animator = null;
   public int hitRadius = 20;
   public int spriteHeight = 40;
   public int frameCounter = 0;

   public void copyFrom(DataRecord other) {
      super.copyFrom(other);
      // other must be a CombatUnit, or the cast throws ClassCastException.
      CombatUnit source = (CombatUnit)other;
      this.health = source.health;
      this.energy = source.energy;
      GameUtil.copyArray(source.maxStats, 0, this.maxStats, 0, this.maxStats.length);
      GameUtil.copyArray(source.baseStats, 0, this.baseStats, 0, this.baseStats.length);

      // Loop bounds come from activeSlots but the copy targets baseSlots; both grids are 3 by 3 at
      // construction.
      for(int i = 0; i < this.activeSlots.length; ++i) {
         for(int j = 0; j < this.activeSlots[i].length; ++j) {
            this.baseSlots[i][j] = source.baseSlots[i][j];
         }
      }

      this.name = source.name;
      this.description = new String(source.description);
      this.attackPower = source.attackPower;
      this.defensePower = source.defensePower;
      // A fresh array of the source's length is made first, so the copy at the next
      // GameUtil.copyArray call does not share storage with the source.
      this.codes = new short[source.codes.length];
      this.hitRadius = source.hitRadius;
      this.spriteHeight = source.spriteHeight;
      GameUtil.copyArray(source.codes, 0, this.codes, 0, this.codes.length);
      // A present animator is duplicated through its own copy method; a null one stays null.
      if (source.animator != null) {
         this.animator = source.animator.copy(source.animator);
      } else {
         this.animator = source.animator;
      }

   }

   /**
    * Meant to run after the template arrays are filled by readData, copyFrom or loadBaseStats,
    * because it copies them into currentStats, fallbackStats and activeSlots.
    */
   public void resetStats() {
      GameUtil.copyArray(this.maxStats, 0, this.currentStats, 0, this.maxStats.length);
      GameUtil.copyArray(this.baseStats, 0, this.fallbackStats, 0, this.baseStats.length);

      int i;
      int j;
      for(i = 0; i < this.activeSlots.length; ++i) {
         for(j = 0; j < this.activeSlots[i].length; ++j) {
            this.activeSlots[i] = this.baseSlots[i];
         }
      }

      for(i = 0; i < this.buffs.length; ++i) {
         this.buffs[i][0] = -1;
      }

      for(j = 0; j < this.debuffs.length; ++j) {
         this.debuffs[j][0] = -1;
      }

   }

   /**
    * Returns 4 when the unit cannot act, useSkill's result for skill id 99, and 0 otherwise.
    * restoresAction is checked first, so the same effect can both restore acting and then apply.
    */
   public int applyAttack(ItemEffect obj) {
      if (obj.restoresAction) {
         this.canAct = true;
      }

      if (!this.canAct) {
         return 4;
      } else if (obj.skillId == 99) {
         return this.useSkill(obj.skillId);
      } else {
         boolean[] unlocks = new boolean[]{obj.unlocksSlot0, obj.unlocksSlot1, obj.unlocksSlot2};
         // An unlock flag for the locked slot clears the lock; flags for other slots have no
         // effect.
         if (this.lockedSlot != -1 && unlocks[this.lockedSlot]) {
            this.lockedSlot = -1;
         }

         // Percentage of the maximum first, clamped, then the flat bonus, clamped again. With max
         // 200, current 50, healPercent 25 and bonus 30: 50 + 50 = 100, then 130.
         this.currentStats[5] += this.maxStats[5] * obj.healPercent / 100;
         this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.maxStats[5]);
         this.currentStats[5] += obj.healAmount;
         this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.maxStats[5]);
         return 0;
      }
   }

   /**
    * Like applyAttack, but the stat refill runs only when the flat bonus is positive; otherwise a
    * positive memberHealAmount heals the player. lastHealAmount is static, shared by all units,
    * and unchanged when neither branch runs.
    */
   public int applyAttackAndLog(ItemEffect obj, PartyMember player) {
      System.out.println("近来了0000" + obj);
      if (obj.restoresAction) {
         this.canAct = true;
      }

      System.out.println("近来了111");
      if (!this.canAct) {
         return 4;
      } else {
         System.out.println("近来了222");
         if (obj.skillId == 99) {
            return this.useSkill(obj.skillId);
         } else {
            System.out.println("近来了");
            boolean[] unlocks = new boolean[]{obj.unlocksSlot0, obj.unlocksSlot1, obj.unlocksSlot2};
            if (this.lockedSlot != -1 && unlocks[this.lockedSlot]) {
               this.lockedSlot = -1;
            }

            if (obj.healAmount > 0) {
               int hpBefore = this.currentStats[5];
               this.currentStats[5] += this.maxStats[5] * obj.healPercent / 100;
               this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.maxStats[5]);
               this.currentStats[5] += obj.healAmount;
               this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.maxStats[5]);
               // Gain is measured after clamping: max 100, current 90, healPercent 0 and
               // healAmount 30 give 120, clamped to 100, so 10.
               lastHealAmount = this.currentStats[5] - hpBefore;
               System.out.println("补充了" + lastHealAmount);
            } else if (obj.memberHealAmount > 0) {
               int hpBefore = player.currentHp;
               player.currentHp += player.maxHp * obj.healPercent / 100;
               player.currentHp = GameUtil.clamp(player.currentHp, 0, player.maxHp);
               player.currentHp += obj.memberHealAmount;
               player.currentHp = GameUtil.clamp(player.currentHp, 0, player.maxHp);
               // Counts the gain after clamping: maxHp 300, hp 250, healPercent 10 and
               // memberHealAmount 40 give 280, then 300, so 50.
               lastHealAmount = player.currentHp - hpBefore;
            }

            return 0;
         }
      }
   }

   /**
    * Default result for skill id 99 is 0; a subclass can override it.
    */
   protected int useSkill(int skillId) {
      return 0;
   }

   /**
    * Copies the same-named arrays of DataRecord, reached through super, into this class's own
    * fields, with fixed counts of 6, 3 and 3 by 3.
    */
   public void loadBaseStats() {
      for(int i = 0; i < 6; ++i) {
         this.maxStats[i] = super.maxStats[i];
      }

      for(int i = 0; i < 3; ++i) {
         this.baseStats[i] = super.baseStats[i];
      }

      for(int i = 0; i < 3; ++i) {
         for(int j = 0; j < 3; ++j) {
            this.baseSlots[i][j] = super.baseSlots[i][j];
         }
      }

   }

   /**
    * Reads after DataRecord's part, in exactly this order. energy is unsigned, from 0 to 65535,
    * while the other numbers are sign-extended shorts.
    */
   public void readData(DataInputStream in) {
      super.readData(in);

      // An IOException ends reading quietly, so fields read before it keep their new values and
      // the rest keep their old ones.
      try {
         this.itemId = in.readShort();
         this.energy = in.readUnsignedShort();
         this.name = in.readUTF();
         this.targetId = in.readShort();
         this.description = in.readUTF();
         this.defensePower = in.readShort();
         this.attackPower = in.readShort();
         this.hitRadius = in.readShort();
         this.spriteHeight = in.readShort();
         // A negative count throws NegativeArraySizeException, which the IOException handler does
         // not catch.
         this.codes = new short[in.readShort()];

         for(int i = 0; i < this.codes.length; ++i) {
            this.codes[i] = in.readShort();
         }
      } catch (IOException e) {
      }

   }

   public void configure(short a, short b, short c, short d, short e, short f, short g) {
   }
}
