import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy template. stats: 0 min attack, 1 max attack, 2 defence, 3 dodge, 4 crit, 5 HP;
 * extraStats: 0 hit rate, 2 enemy kind 0..6. frames/tileIndices are the item drops (id, percent
 * chance), collisionMasks/attackFrames the weapon drops (id, percent chance).
 */
public class FrameSet {
   public int[] stats;
   public int[] extraStats;
   public int baseHp;
   public String animName;
   public int minLevel;
   public int expReward;
   public int goldReward;
   public int[] frames;
   public int[] tileIndices;
   public int[] collisionMasks;
   public int[] attackFrames;

   public void readData(DataInputStream in) throws IOException {
      this.stats = readShorts(in);
      this.extraStats = readShorts(in);
      this.baseHp = in.readShort();
      this.animName = in.readUTF();
      this.minLevel = in.readShort();
      this.expReward = in.readShort();
      this.goldReward = in.readShort();
      this.frames = readShorts(in);
      this.tileIndices = readShorts(in);
      this.collisionMasks = readShorts(in);
      this.attackFrames = readShorts(in);
   }

   /**
    * A count, then that many shorts.
    */
   public static int[] readShorts(DataInputStream in) throws IOException {
      int[] values = new int[in.readShort()];
      for (int i = 0; i < values.length; i++) {
         values[i] = in.readShort();
      }
      return values;
   }
}
