/*
 * Reads a single point whose body is just dimensions coordinate doubles, with no count of its own;
 * writeBody writes them back in order.
 */
package DbMAP.spatial_objects;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.writers.soDataWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SpatialPoint extends SpatialObject {
  private double[] coords;

  public SpatialPoint(spatial_area theMBR, int theDimensions, DataInputStream theStream) throws IOException {
    MBR = theMBR;
    dimensions = theDimensions;
    // Checked here because readDoubles would otherwise hit a negative array size and throw
    // NegativeArraySizeException rather than IOException, which the stream reader turns into null.
    if (dimensions < 0) throw new IOException("Invalid number of dimensions");
    coords = readDoubles(theStream, dimensions);
  }

  private static double[] readDoubles(DataInputStream theStream, int count) throws IOException {
    double[] values = new double[Math.min(count, 1024)];
    for (int i=0;i<count;i++) {
      if (i == values.length) values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
      values[i] = theStream.readDouble();
    }
    return values;
  }

  void writeBody(soDataWriter aWriter) throws IOException {
    for (int i=0;i<dimensions;i++) aWriter.writeDouble(coords[i]);
  }

  public int getType() {
    return SO_POINT;
  }

  public double[] getCoords() {
    return coords;
  }

  public int[] getNumPointsPerPart() {
    // Always one part with one point.
    return new int[]{1};
  }
}
