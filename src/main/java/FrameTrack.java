import java.util.Vector;

/**
 * One keyframe of a sequence: the frame it shows, its origin, how many updates it lasts, the data
 * (a script) it carries, and its hit and attack boxes.
 */
public class FrameTrack {
   public Frame frame;
   public int originX;
   public int originY;
   public long duration;
   public Object data;
   public Vector hitBoxes = new Vector();
   public Vector attackBoxes = new Vector();

   public FrameTrack(int frameIndex, int originX, int originY, long duration, Object data, Frame[] frames) {
      this.frame = frames[frameIndex];
      this.originX = originX;
      this.originY = originY;
      this.duration = duration;
      this.data = data;
   }

   public void addHitBox(Rect box) {
      this.hitBoxes.addElement(box);
   }

   public void addAttackBox(Rect box) {
      this.attackBoxes.addElement(box);
   }
}
