/*
 * Collects ints and doubles as big-endian binary in memory, in call order: four bytes per int and
 * eight per double.
 */
package DbMAP.spatial_objects.writers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SoBytesWriter
    implements soDataWriter
{
    DataOutputStream dos=null;
    ByteArrayOutputStream bos=new ByteArrayOutputStream();
    public SoBytesWriter() {
        dos=new DataOutputStream(bos);
    }

    public void writeDouble(double theValue) throws IOException {
        dos.writeDouble(theValue);
    }
    public void writeInt(int theValue) throws IOException {
        dos.writeInt(theValue);
    }

    /**
     * Flushes so every write reaches the byte array, then returns a copy of all bytes written so
     * far.
     */
    public byte[] getBytes() throws IOException {
        dos.flush();
        return bos.toByteArray();
    }

}
