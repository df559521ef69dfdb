/*
 * Reads a set of points from a stream after the shared header: one point count, then dimensions ×
 * numPoints coordinate doubles, which writeBody writes back in the same order. Reading uses the
 * same overflow check and stepwise array growth as the arc and polygon readers.
 */
package DbMAP.spatial_objects;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.writers.soDataWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SpatialMultipoint extends SpatialObject {
  private int numPoints;
  private double[] coords;

  public SpatialMultipoint(spatial_area theMBR, int theDimensions, DataInputStream theStream) throws IOException {
    MBR = theMBR;
    dimensions = theDimensions;
    numPoints = theStream.readInt();
    // A negative count or a size over Integer.MAX_VALUE throws IOException before any coordinate
    // is read.
    coords = readDoubles(theStream, flatSize(dimensions, numPoints));
  }

  private static int flatSize(int theDimensions, int theNumPoints) throws IOException {
    long size = (long) theDimensions * theNumPoints;
    if (theDimensions < 0 || theNumPoints < 0 || size > Integer.MAX_VALUE)
      throw new IOException("Invalid number of coordinates");
    return (int) size;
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
    aWriter.writeInt(numPoints);
    for (int i=0;i<dimensions*numPoints;i++) aWriter.writeDouble(coords[i]);
  }

  public int getType() {
    return SO_MULTIPOINT;
  }

  public double[] getCoords() {
    return coords;
  }

  /**
   * The points form one part, so the count array has a single entry equal to numPoints.
   */
  public int[] getNumPointsPerPart() {
    return new int[]{numPoints};
  }
}
