/*
 * Keeps objects in insertion order in one java.util.Vector and reads them back by position; each
 * method forwards straight to that Vector.
 */
import java.util.Vector;

/**
 * A growable list of objects.
 */
public class ObjectVector {
   private final Vector items = new Vector();

   public void add(Object o) {
      this.items.addElement(o);
   }

   public Object get(int index) {
      return this.items.elementAt(index);
   }

   public int count() {
      return this.items.size();
   }

   public void clear() {
      this.items.removeAllElements();
   }

   /**
    * Later elements shift down one place.
    */
   public void removeAt(int index) {
      this.items.removeElementAt(index);
   }
}
