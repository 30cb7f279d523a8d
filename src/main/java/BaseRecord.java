/*
 * Holds a record's type code and a list of signed 16-bit values, read from a binary stream as
 * type, count, then that many values.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class BaseRecord {
    public int type = -1;
    public CombatUnit[] subItems = new CombatUnit[0];
    public static final int[] defaultOffset = new int[]{0, 0};
    public short[] values = new short[0];
    public int valueCount = 0;

    public void readFromStream(DataInputStream dataInputStream) {
        try {
            this.type = dataInputStream.readShort();
            this.valueCount = dataInputStream.readShort();
            // The array is replaced before the values are read, so a swallowed read failure leaves
            // it filled with zeros from the failed value on.
            this.values = new short[this.valueCount];
            for (int i = 0; i < this.valueCount; i++) {
                this.values[i] = dataInputStream.readShort();
            }
        } catch (IOException e) {
        }
    }
}
