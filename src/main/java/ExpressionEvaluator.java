/**
 * Evaluates the integer arguments of animation scripts: numbers joined by + - * /, with * and /
 * binding tighter, as in "3+1" or "2*4-1".
 */
public class ExpressionEvaluator {
   private String text;
   private int pos;

   /**
    * Sums the terms left to right; an operator reaching this loop is + or -, because term consumes
    * * and /. For "2*4-1", term gives 8, then 8 - 1 = 7.
    */
   public long evaluate(String expr) {
      this.text = expr.trim();
      this.pos = 0;
      long value = term();
      while (this.pos < this.text.length()) {
         char op = this.text.charAt(this.pos++);
         value = op == '+' ? value + term() : value - term();
      }
      return value;
   }

   private long term() {
      long value = number();
      while (this.pos < this.text.length() && (this.text.charAt(this.pos) == '*' || this.text.charAt(this.pos) == '/')) {
         char op = this.text.charAt(this.pos++);
         // Long division truncates toward zero, so "7/2" gives 3, and a zero divisor throws
         // ArithmeticException.
         value = op == '*' ? value * number() : value / number();
      }
      return value;
   }

   private long number() {
      int start = this.pos;
      while (this.pos < this.text.length() && "+-*/".indexOf(this.text.charAt(this.pos)) < 0) {
         this.pos++;
      }
      // Spaces around a number are trimmed; text that is not a whole number throws
      // NumberFormatException.
      return Long.parseLong(this.text.substring(start, this.pos).trim());
   }
}
