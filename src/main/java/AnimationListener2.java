/**
 * What a sequence accepts as its listener. Only listeners that are also AnimationListeners are
 * called back.
 */
public interface AnimationListener2 {
}
