import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the records read from the game data. After the BaseRecord header come the base stats:
 * six maximums, three base values and a 3 by 3 slot table, all shorts. An IOException stops
 * reading and leaves the rest unchanged.
 */
public class DataRecord extends BaseRecord {
   public int[] maxStats = new int[6];
   public int[] baseStats = new int[3];
   public int[][] baseSlots = new int[3][3];

   public void copyFrom(DataRecord other) {
      this.type = other.type;
      GameUtil.copyArray(other.maxStats, 0, this.maxStats, 0, this.maxStats.length);
      GameUtil.copyArray(other.baseStats, 0, this.baseStats, 0, this.baseStats.length);
      for (int i = 0; i < this.baseSlots.length; i++) {
         GameUtil.copyArray(other.baseSlots[i], 0, this.baseSlots[i], 0, this.baseSlots[i].length);
      }
   }

   public void readData(DataInputStream in) {
      readFromStream(in);
      try {
         for (int i = 0; i < this.maxStats.length; i++) {
            this.maxStats[i] = in.readShort();
         }
         for (int i = 0; i < this.baseStats.length; i++) {
            this.baseStats[i] = in.readShort();
         }
         for (int i = 0; i < this.baseSlots.length; i++) {
            for (int j = 0; j < this.baseSlots[i].length; j++) {
               this.baseSlots[i][j] = in.readShort();
            }
         }
      } catch (IOException e) {
      }
   }
}
