/**
 * One named entry of a .bin resource pack.
 */
public class ResourceEntry {
   public String name;
   public byte[] data;

   public ResourceEntry(String name, byte[] data) {
      this.name = name;
      this.data = data;
   }
}
