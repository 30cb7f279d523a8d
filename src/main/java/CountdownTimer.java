public class CountdownTimer {
   private long duration;
   private long elapsed;
   private long startTime;
   private boolean running;

   public CountdownTimer(long duration) {
      this.setDuration(duration);
      this.reset();
   }

   /**
    * Restarts the countdown in the running state from the current time.
    */
   public void reset() {
      this.running = true;
      this.startTime = System.currentTimeMillis();
      this.elapsed = this.startTime;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   /**
    * Never returns a negative value; a finished countdown reads as zero.
    */
   public long getRemaining() {
      long currentTime = System.currentTimeMillis();
      long remaining = this.elapsed + this.duration - currentTime + (this.running ? currentTime - this.startTime : 0L);
      return remaining > 0L ? remaining : 0L;
   }

   /**
    * Guarded so a second pause adds no more elapsed time; resume likewise restarts the clock only
    * once.
    */
   public void pause() {
      if (this.running) {
         this.running = false;
         this.elapsed += System.currentTimeMillis() - this.startTime;
      }

   }

   public void resume() {
      if (!this.running) {
         this.running = true;
         this.startTime = System.currentTimeMillis();
      }

   }

   public boolean isRunning() {
      return this.running;
   }
}
