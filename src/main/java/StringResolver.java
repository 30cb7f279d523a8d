/**
 * Optional hook of Animation.load that turns a stored data string into the object kept.
 */
public interface StringResolver {
   Object resolve(String s);
}
