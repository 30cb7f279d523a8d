/**
 * The saved game the battle reads and changes: party, gold, and the bag as item ids with their
 * counts (bagIndexes and itemCounts are parallel), weapons likewise.
 */
public class GameState {
   public PartyMember[] members;
   public int gold;
   public int[] bagIndexes = new int[0];
   public int[] itemCounts = new int[0];
   public int[] equipIndexes = new int[0];
   public int[] equipCounts = new int[0];

   public void addItem(int itemId, int count) {
      int[][] bag = add(this.bagIndexes, this.itemCounts, itemId, count);
      this.bagIndexes = bag[0];
      this.itemCounts = bag[1];
   }

   public void addEquipment(int weaponId, int count) {
      int[][] equipment = add(this.equipIndexes, this.equipCounts, weaponId, count);
      this.equipIndexes = equipment[0];
      this.equipCounts = equipment[1];
   }

   /**
    * Takes one of the item; the entry goes once none is left.
    */
   public void removeItem(int itemId) {
      for (int i = 0; i < this.bagIndexes.length; i++) {
         if (this.bagIndexes[i] == itemId && --this.itemCounts[i] == 0) {
            this.bagIndexes = without(this.bagIndexes, i);
            this.itemCounts = without(this.itemCounts, i);
            return;
         }
      }
   }

   private static int[] without(int[] values, int index) {
      int[] rest = new int[values.length - 1];
      System.arraycopy(values, 0, rest, 0, index);
      System.arraycopy(values, index + 1, rest, index, rest.length - index);
      return rest;
   }

   private static int[][] add(int[] ids, int[] counts, int id, int count) {
      for (int i = 0; i < ids.length; i++) {
         if (ids[i] == id) {
            counts[i] += count;
            return new int[][]{ids, counts};
         }
      }
      int[] newIds = new int[ids.length + 1];
      int[] newCounts = new int[ids.length + 1];
      System.arraycopy(ids, 0, newIds, 0, ids.length);
      System.arraycopy(counts, 0, newCounts, 0, ids.length);
      newIds[ids.length] = id;
      newCounts[ids.length] = count;
      return new int[][]{newIds, newCounts};
   }
}
