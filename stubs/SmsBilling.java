/*
 * Stand-in for the operator's SMS billing service, which cannot be had here. It takes a purchase
 * and answers unpaid; it has issued no account key. The tests alone set paid.
 */
public class SmsBilling {
   static boolean paid = false;
   public Key accountKey = new Key();

   /**
    * The account key a player may hold; none ships, so both parts are null.
    */
   public static class Key {
      String name;
      Object value;

      public String getName() {
         return this.name;
      }

      public Object getValue() {
         return this.value;
      }
   }

   public boolean pay(String code) {
      return paid;
   }

   /**
    * The account key the operator issued for that name; it issues none here.
    */
   public static Object keyFor(String name) {
      return null;
   }
}
