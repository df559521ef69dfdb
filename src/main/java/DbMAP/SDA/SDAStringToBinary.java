/*
 * Parses an SDA string into a spatial object and returns that object's bytes, or prints the stack
 * trace and returns null when reading fails.
 */
package DbMAP.SDA;

import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

import java.io.IOException;

public class SDAStringToBinary {
    /** Converts the input SDA string to its binary equivalent */
    public static byte[] Convert(String SDAString) {
        try {
            SpatialObject so = SpatialObject.readSpatialObject(SDAString);
            return so.getBytes();
        } catch (unsupportedEntityTypeException ex) {
            // Both failure paths return null, so callers must check the result before using it.
            ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
