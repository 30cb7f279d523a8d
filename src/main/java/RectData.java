/*
 * Extends UnitData with a rectangle whose four values are read as signed shorts after the parent's
 * fields, and copied along with them by copyFrom.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class RectData extends UnitData {
   public int x = 0;
   public int y = 0;
   public int width = 0;
   public int height = 0;
   public static RectData[] entries = new RectData[0];

   public void copyFrom(DataRecord other) {
      super.copyFrom(other);
      RectData source = (RectData)other;
      this.x = source.x;
      this.y = source.y;
      this.width = source.width;
      this.height = source.height;
   }

   public void readData(DataInputStream in) {
      super.readData(in);

      // An IOException stops reading quietly, so the remaining rectangle fields keep their
      // previous values.
      try {
         this.x = in.readShort();
         this.y = in.readShort();
         this.width = in.readShort();
         this.height = in.readShort();
      } catch (IOException e) {
      }

   }
}
