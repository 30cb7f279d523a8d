import java.io.DataInputStream;
import java.io.IOException;

/**
 * What using an item does, as CombatUnit.applyAttackAndLog reads it: powerOutput is a percent of
 * the maximum restored, powerOutputRigHardPointBonus a flat amount of stat 5 (HP), cpuOutput a
 * flat amount of the member's currentHp.
 */
public class ItemEffect extends UnitData {
   public boolean visibility;
   public int petSkillId;
   public boolean highSlotUnequip;
   public boolean isScripted;
   public boolean petUnequip;
   public int powerOutput;
   public int powerOutputRigHardPointBonus;
   public int cpuOutput;

   public void readData(DataInputStream in) {
      super.readData(in);
      try {
         this.visibility = in.readBoolean();
         this.petSkillId = in.readShort();
         this.highSlotUnequip = in.readBoolean();
         this.isScripted = in.readBoolean();
         this.petUnequip = in.readBoolean();
         this.powerOutput = in.readShort();
         this.powerOutputRigHardPointBonus = in.readShort();
         this.cpuOutput = in.readShort();
      } catch (IOException e) {
      }
   }
}
