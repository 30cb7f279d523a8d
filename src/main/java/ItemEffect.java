import java.io.DataInputStream;
import java.io.IOException;

/**
 * What using an item does, as CombatUnit.applyAttackAndLog reads it: healPercent is a percent of
 * the maximum restored, healAmount a flat amount of stat 5 (HP), memberHealAmount a flat amount
 * of the member's currentHp. restoresAction lets a unit act again, skillId 99 uses a skill
 * instead, and unlocksSlot0 to 2 free the locked slot of that number.
 */
public class ItemEffect extends UnitData {
   public boolean restoresAction;
   public int skillId;
   public boolean unlocksSlot0;
   public boolean unlocksSlot1;
   public boolean unlocksSlot2;
   public int healPercent;
   public int healAmount;
   public int memberHealAmount;

   public void readData(DataInputStream in) {
      super.readData(in);
      try {
         this.restoresAction = in.readBoolean();
         this.skillId = in.readShort();
         this.unlocksSlot0 = in.readBoolean();
         this.unlocksSlot1 = in.readBoolean();
         this.unlocksSlot2 = in.readBoolean();
         this.healPercent = in.readShort();
         this.healAmount = in.readShort();
         this.memberHealAmount = in.readShort();
      } catch (IOException e) {
      }
   }
}
