/*
 * Parses a binary animation resource into frames and events, and supports lookup and comparison of
 * the result. load reads in a fixed order: a magic-and-version header, an optional pair of shorts
 * that it discards, a shared table of five numbers per entry, the frames with their track rows,
 * and the events with their tracks and hit and attack boxes. Each Frame receives the whole shared
 * table, and each FrameTrack receives the frames array. An optional StringResolver turns stored
 * strings into objects; without one, the raw string is kept.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Animation {
   public final Frame[] frames;
   public final AnimationEvent[] events;
   private final int[][] frameData;

   private Animation(Frame[] frames, AnimationEvent[] events, int[][] frameData) {
      this.frames = frames;
      this.events = events;
      this.frameData = frameData;
   }

   /**
    * Passes a null resolver, so optional strings stay plain Strings.
    */
   public static final Animation load(String path) throws IOException {
      return load(path, null);
   }

   public static final Animation load(String path, StringResolver resolver) throws IOException {
      // Lookup goes through this class, whose package is the default one, so a relative path
      // resolves from the jar root too.
      return load(Animation.class.getResourceAsStream(path), resolver);
   }

   /**
    * The stream is closed in the finally block whether parsing succeeds or throws, and any error
    * from close is ignored; a bad header throws IllegalArgumentException after that close.
    */
   public static final Animation load(InputStream is, StringResolver resolver) throws IOException {
      DataInputStream in = new DataInputStream(new StreamWrapper(is));

      Animation result;
      try {
         // header: 0x88 'A' 'N' 'T' followed by format version 2
         if ((in.readByte() & 255) != 136 || in.readByte() != 65 || in.readByte() != 78 || in.readByte() != 84 || (in.readByte() & 255) != 2) {
            throw new IllegalArgumentException("动画数据不正确。");
         }

         // The two shorts are read only to move past them; their values are dropped.
         if (in.readBoolean()) {
            in.readShort();
            in.readShort();
         }

         // Counts are signed shorts, so at most 32767 entries. Each five-slot row made here is
         // replaced by the row read below.
         int[][] frameData = new int[in.readShort()][5];

         for(int i = 0; i < frameData.length; ++i) {
            // A row is one short followed by four ints. The short is sign-extended, so it ranges
            // from -32768 to 32767.
            frameData[i] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
         }

         Frame[] frames = new Frame[in.readShort()];

         for(int i = 0; i < frames.length; ++i) {
            int[][] trackData = new int[in.readShort()][4];

            for(int j = 0; j < trackData.length; ++j) {
               // A track row is a short, two ints and a sign-extended byte.
               trackData[j] = new int[]{in.readShort(), in.readInt(), in.readInt(), in.readByte()};
            }

            frames[i] = new Frame(frameData, trackData);
         }

         AnimationEvent[] events = new AnimationEvent[in.readShort()];

         for(int i = 0; i < events.length; ++i) {
            String name = in.readUTF();
            // A flag says whether a data string follows. When a resolver is given, whatever it
            // returns is stored in place of the string.
            Object data = in.readBoolean() ? (resolver == null ? in.readUTF() : resolver.resolve(in.readUTF())) : null;
            FrameTrack[] tracks = new FrameTrack[in.readShort()];

            for(int k = 0; k < tracks.length; ++k) {
               tracks[k] = new FrameTrack(in.readShort(), in.readInt(), in.readInt(), in.readLong(), in.readBoolean() ? (resolver == null ? in.readUTF() : resolver.resolve(in.readUTF())) : null, frames);

               int j;
               // Hit box positions are shifted by the track origin. For example, x 10 read with
               // originX 30 gives 40. Each hit box name is optional behind a flag, while every
               // attack box below always reads a name.
               for(j = in.readShort(); j-- > 0; tracks[k].addHitBox(new Rect(in.readInt() + tracks[k].originX, in.readInt() + tracks[k].originY, in.readInt(), in.readInt(), in.readBoolean() ? in.readUTF() : null))) {
               }

               for(j = in.readShort(); j-- > 0; tracks[k].addAttackBox(new Rect(in.readInt() + tracks[k].originX, in.readInt() + tracks[k].originY, in.readInt(), in.readInt(), in.readUTF()))) {
               }
            }

            // Every event gets -1, 0 and null for the extra constructor arguments, plus the shared
            // frames array.
            events[i] = new AnimationEvent(tracks, name, data, -1, (short)0, frames, null);
         }

         result = new Animation(frames, events, frameData);
      } finally {
         try {
            in.close();
         } catch (IOException e) {
         }

      }

      return result;
   }

   /**
    * Linear search in which the first event with an equal name wins; returns null when none
    * matches, including when name is null.
    */
   public final AnimationEvent findSequence(String name) {
      for(int i = 0; i < this.events.length; ++i) {
         if (this.events[i].name.equals(name)) {
            return this.events[i];
         }
      }

      return null;
   }

   public final boolean equals(Object object) {
      return sameContent(this, object);
   }

   /**
    * Frames are compared pairwise with equals and events with AnimationEvent.sameEvent, so both
    * must match in the same order; frameData is not compared.
    */
   private static boolean sameContent(Animation a, Object b) {
      if (b instanceof Animation) {
         Animation other = (Animation)b;
         if (a.frames.length == other.frames.length && a.events.length == other.events.length) {
            for(int i = 0; i < a.frames.length; ++i) {
               if (!a.frames[i].equals(other.frames[i])) {
                  return false;
               }
            }

            for(int i = 0; i < a.events.length; ++i) {
               if (!AnimationEvent.sameEvent(a.events[i], other.events[i])) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}
