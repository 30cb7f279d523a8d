import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One named sequence of an .ant file: keyframes shown in order, each for its duration in updates.
 * It loops unless play(n) limits its passes; after the last of those it holds its last frame. Its
 * listener, when an AnimationListener, hears onEnter as a pass starts, runScript with the data of
 * each keyframe reached, and updateState at the end of every pass.
 */
public class AnimationEvent {
   public String name;
   public Object data;
   private FrameTrack[] tracks;
   private int startIndex;
   private int loops;
   private int passes;
   private int index;
   private long ticks;
   boolean running = true;
   private boolean paused;
   private boolean entered;
   private AnimationListener2 listener;

   public AnimationEvent(FrameTrack[] tracks, String name, Object data, int loops, short startIndex, Frame[] frames, AnimationResourceManager manager) {
      this.tracks = tracks;
      this.name = name;
      this.data = data;
      this.loops = loops;
      this.passes = loops;
      this.startIndex = startIndex;
      this.index = startIndex;
   }

   /**
    * A playback copy of a shared sequence: same keyframes, its own position and listener.
    */
   public static AnimationEvent of(AnimationEvent template) {
      return new AnimationEvent(template.tracks, template.name, template.data, template.loops, (short)template.startIndex, null, null);
   }

   public static boolean sameEvent(AnimationEvent a, AnimationEvent b) {
      return a.name.equals(b.name) && a.tracks.length == b.tracks.length;
   }

   public void setListener(AnimationListener2 listener) {
      this.listener = listener;
   }

   public void addListener(AnimationListener2 listener) {
      setListener(listener);
   }

   /**
    * Plays again from the first keyframe, with its start told to the listener.
    */
   public void start() {
      reset();
      this.passes = this.loops;
      this.entered = false;
      this.paused = false;
      this.running = true;
   }

   public void stop() {
      this.running = false;
   }

   public void pause() {
      this.paused = true;
   }

   public void resume() {
      this.paused = false;
   }

   /**
    * Rewinds to the first keyframe without starting the pass anew.
    */
   public void reset() {
      setFrame(this.startIndex);
   }

   public void setFrame(int index) {
      this.index = index;
      this.ticks = 0L;
   }

   public void play(int passes) {
      this.passes = passes;
      this.running = true;
   }

   public void update() {
      if (!this.running || this.paused) {
         return;
      }
      if (!this.entered) {
         this.entered = true;
         if (this.listener instanceof AnimationListener) {
            ((AnimationListener)this.listener).onEnter(this);
         }
         reach();
      } else if (++this.ticks >= this.tracks[this.index].duration) {
         this.ticks = 0L;
         if (this.index + 1 < this.tracks.length) {
            this.index++;
            reach();
         } else {
            if (this.passes > 0 && --this.passes == 0) {
               this.running = false;
            } else {
               this.index = this.startIndex;
               this.entered = false;
            }
            if (this.listener instanceof AnimationListener) {
               ((AnimationListener)this.listener).updateState(this);
            }
         }
      }
   }

   private void reach() {
      Object script = this.tracks[this.index].data;
      if (script != null && this.listener instanceof AnimationListener) {
         ((AnimationListener)this.listener).runScript(script, this);
      }
   }

   public Frame getCurrentFrame() {
      return this.tracks[this.index].frame;
   }

   public Frame getFrame() {
      return getCurrentFrame();
   }

   public AnimationEvent getSprite() {
      return this;
   }

   public AnimationEvent getParent() {
      return this;
   }

   public void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipW, int clipH, int[] palette) {
      FrameTrack track = this.tracks[this.index];
      track.frame.draw(g, images, x + track.originX, y + track.originY, clipX, clipY, clipW, clipH, palette, null);
   }
}
