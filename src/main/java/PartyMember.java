import java.io.DataInputStream;
import java.io.IOException;

/**
 * A member of the party. Its HP is stat 5 of currentStats and maxStats; currentEnergy is its CT.
 */
public class PartyMember extends CombatUnit {
   public int currentEnergy;
   public int maxEnergy;
   public int savedSkill;
   public int currentHp;
   public int maxHp;
   public int level;
   public int exp;

   /**
    * Returns 0 when the item was used up.
    */
   public int useItem(MapObjectData item, Hero target) {
      return applyAttackAndLog(item, target);
   }

   public void readData(DataInputStream in) {
      super.readData(in);
      try {
         this.level = in.readShort();
         this.exp = in.readInt();
         this.maxEnergy = in.readShort();
         this.currentEnergy = this.maxEnergy;
         this.maxHp = in.readShort();
         this.currentHp = this.maxHp;
      } catch (IOException e) {
      }
   }
}
