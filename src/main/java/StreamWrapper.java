/*
 * Passes single-byte reads, block reads and close straight to the wrapped stream; other
 * InputStream methods keep the base class versions, which build on these.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * The resource stream Animation.load reads through.
 */
public class StreamWrapper extends InputStream {
   private final InputStream in;

   public StreamWrapper(InputStream in) {
      this.in = in;
   }

   public int read() throws IOException {
      return this.in.read();
   }

   public int read(byte[] b, int off, int len) throws IOException {
      return this.in.read(b, off, len);
   }

   public void close() throws IOException {
      this.in.close();
   }
}
