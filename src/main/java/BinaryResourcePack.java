/*
 * Reads entries from a binary resource pack laid out as a five-byte header, a signed 16-bit entry
 * count, then entries of a modified-UTF-8 name and an int length followed by that many data bytes.
 * readCount returns the count and readEntry returns one entry by position. Both check the header,
 * read from the start and close the stream when done, so every call needs a fresh stream.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BinaryResourcePack
{
  private ResourceEntry[] entries;

  public static short readCount(InputStream in)
    throws IOException
  {
    DataInputStream dis;
    if ((in instanceof DataInputStream))
      dis = (DataInputStream)in;
    else
      dis = new DataInputStream(in);
    try
    {
      checkHeader(dis);
      // Read as a signed short, so a stored count above 32767 comes back negative.
      return dis.readShort();
    } finally {
      // Closes the stream even when the caller passed it in.
      if (dis != null)
        try {
          dis.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  /**
   * Looked up through this class, which lives in the default package, so the name resolves from
   * the jar root.
   */
  public static short readCount(String filename)
    throws IOException
  {
    return readCount(BinaryResourcePack.class.getResourceAsStream(filename)); }

  public static ResourceEntry readEntry(InputStream in, int index) throws IOException {
    DataInputStream dis;
    if ((in instanceof DataInputStream))
      dis = (DataInputStream)in;
    else
      dis = new DataInputStream(in);
    try {
      checkHeader(dis);

      short entryCount = dis.readShort();
      for (int i = 0; i < entryCount; i++) {
        // Entries can only be reached by walking from the first: for index 2, entries 0 and 1 are
        // skipped by their name length and data length before entry 2 is read.
        if (i == index)
        {
          String entryName = dis.readUTF();
          byte[] entryData = new byte[dis.readInt()];
          dis.readFully(entryData);
          return new ResourceEntry(entryName, entryData);
        }

        // skip the name and the data of the entries before the requested one
        dis.skipBytes(dis.readUnsignedShort());
        dis.skipBytes(dis.readInt());
      }
      // Reached when index is negative or not less than the entry count.
      return null;
    } finally {
      if (dis != null)
        try {
          dis.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  public static ResourceEntry readEntry(String filename, int index)
    throws IOException
  {
    return readEntry(BinaryResourcePack.class.getResourceAsStream(filename), index);
  }

  /**
   * Two packs are equal when they hold the same number of entries, with the same names in the same
   * order and identical data bytes; all names are compared before any data.
   */
  public final boolean equals(Object o)
  {
    if ((o instanceof BinaryResourcePack)) {
      BinaryResourcePack pack = (BinaryResourcePack)o;
      if (this.entries.length != pack.entries.length)
        return false;

      for (int i = 0; i < this.entries.length; i++) {
        if (!this.entries[i].name.equals(pack.entries[i].name)) {
          return false;
        }
      }

      for (int i = 0; i < this.entries.length; i++) {
        if (this.entries[i].data.length != pack.entries[i].data.length)
          return false;

        for (int j = 0; j < this.entries[i].data.length; j++) {
          if (this.entries[i].data[j] != pack.entries[i].data[j]) {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }

  private static void checkHeader(DataInputStream in) throws IOException {
    // Checks five fixed bytes in order and stops at the first mismatch; the first is masked to
    // unsigned because 136 lies outside the signed byte range. A mismatch throws
    // IllegalArgumentException, an unchecked exception the readers do not declare.
    if (((in.readByte() & 0xFF) != 136) || (in.readByte() != 66) || (in.readByte() != 73) || (in.readByte() != 78) || ((in.readByte() & 0xFF) != 9))
    {
      throw new IllegalArgumentException("资源包数据不正确。");
    }
  }
}
