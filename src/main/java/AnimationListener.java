/**
 * Told by a sequence (AnimationEvent) when it starts, when it reaches a keyframe that carries data
 * (a script, handed over with the sequence as source), and when it ends a pass.
 */
public interface AnimationListener extends AnimationListener2 {
   void onEnter(AnimationEvent event);

   void updateState(AnimationEvent event);

   void runScript(Object script, Object source);
}
