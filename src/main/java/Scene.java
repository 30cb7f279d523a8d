/**
 * What a Sprite belongs to.
 */
public interface Scene {
}
