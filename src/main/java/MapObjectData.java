import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item: objects holds every item of the game, indexed by itemId. Category 0 items can be used
 * in battle.
 */
public class MapObjectData extends ItemEffect {
   public static MapObjectData[] objects = new MapObjectData[0];
   public int category;
   public int itemId;
   public int itemCount;

   public void readData(DataInputStream in) {
      super.readData(in);
      try {
         this.category = in.readShort();
         this.itemId = in.readShort();
         this.itemCount = in.readShort();
      } catch (IOException e) {
      }
   }
}
