/*
 * Receives ints and doubles in order; SoBytesWriter and SoStringWriter implement it.
 */
package DbMAP.spatial_objects.writers;

import java.io.IOException;

public interface soDataWriter
{
    public void writeDouble(double theValue) throws IOException;
    public void writeInt(int theValue) throws IOException;
}
