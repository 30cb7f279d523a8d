/**
 * Animation state of a data record; it holds nothing, so a copy is a new, independent instance.
 */
public class AnimationData {
   public AnimationData copy(AnimationData source) {
      return new AnimationData();
   }
}
