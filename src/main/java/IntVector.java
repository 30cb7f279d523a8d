/**
 * A growable list of ints. Like a plain array, reading past size() gives whatever the slot holds.
 */
public class IntVector {
   private int[] values = new int[10];
   private int size;

   public void add(int value) {
      if (this.size == this.values.length) {
         int[] bigger = new int[this.size * 2];
         System.arraycopy(this.values, 0, bigger, 0, this.size);
         this.values = bigger;
      }
      this.values[this.size++] = value;
   }

   public int get(int index) {
      return this.values[index];
   }

   public int getInt(int index) {
      return get(index);
   }

   public int size() {
      return this.size;
   }

   public void clear() {
      this.size = 0;
   }
}
