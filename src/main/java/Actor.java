import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Something on the battlefield: its current sequence, the images its frames draw from, and its
 * position (posX, posY). play, playAction and playAnimation all start a named sequence of the
 * actor's own animation; subclasses say where that sequence reports to.
 */
public abstract class Actor {
   private AnimationEvent sprite;
   private Image[] images;
   public int posX;
   public int posY;

   public Actor(AnimationEvent initialSequence, int x, int y) {
      this.sprite = initialSequence;
      setPosition(x, y);
   }

   public abstract void playAnimation(String name);

   public void play(String name) {
      playAnimation(name);
   }

   public void playAction(String name) {
      playAnimation(name);
   }

   public void setAnimation(AnimationEvent sequence) {
      this.sprite = sequence;
   }

   public AnimationEvent getSprite() {
      return this.sprite;
   }

   public AnimationEvent getAnimator() {
      return this.sprite;
   }

   /**
    * Routes the callbacks of the sequence now playing.
    */
   public void setListener(AnimationListener2 listener) {
      this.sprite.setListener(listener);
   }

   public void setImages(Image[] images) {
      this.images = images;
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Advances the current sequence one step; false once it has stopped.
    */
   public boolean tick() {
      this.sprite.update();
      return this.sprite.running;
   }

   public void update() {
      tick();
   }

   public void paint(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
      this.sprite.draw(g, this.images, x, y, clipX, clipY, clipW, clipH, null);
   }

   public void draw(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
      paint(g, x, y, clipX, clipY, clipW, clipH);
   }
}
