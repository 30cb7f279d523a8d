/**
 * Optional owner of a sequence's resources; Animation.load hands every sequence null.
 */
public interface AnimationResourceManager {
}
