/*
 * Reads a polygon from a stream after the shared header, in the same layout as an arc: part count,
 * point count, one point count per part, then dimensions × numPoints coordinate doubles. writeBody
 * writes these back in the same order. coords keeps the points of all parts in one flat array, and
 * numPointsPerPart gives its division into parts.
 */
package DbMAP.spatial_objects;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.writers.soDataWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SpatialPolygon extends SpatialObject {
  private int numParts;
  private int numPoints;
  private int[] numPointsPerPart;
  private double[] coords;

  public SpatialPolygon(spatial_area theMBR, int theDimensions, DataInputStream theStream) throws IOException {
    MBR = theMBR;
    dimensions = theDimensions;
    numParts = theStream.readInt();
    numPoints = theStream.readInt();

    // A negative part count throws IOException before any coordinate is read.
    numPointsPerPart = readInts(theStream, numParts);

    // Get all coordinates in a flat space
    coords = readDoubles(theStream, flatSize(dimensions, numPoints));
  }

  private static int flatSize(int theDimensions, int theNumPoints) throws IOException {
    long size = (long) theDimensions * theNumPoints;
    if (theDimensions < 0 || theNumPoints < 0 || size > Integer.MAX_VALUE)
      throw new IOException("Invalid number of coordinates");
    return (int) size;
  }

  private static int[] readInts(DataInputStream theStream, int count) throws IOException {
    if (count < 0) throw new IOException("Invalid number of parts");
    int[] values = new int[Math.min(count, 1024)];
    for (int i=0;i<count;i++) {
      // Grows the array only as values arrive, capped at count, so a large claimed count with a
      // short stream ends in EOFException after only small allocations.
      if (i == values.length) values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
      values[i] = theStream.readInt();
    }
    return values;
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
    aWriter.writeInt(numParts);
    aWriter.writeInt(numPoints);
    for (int i=0;i<numParts;i++)
      aWriter.writeInt(numPointsPerPart[i]);
    // Writes exactly the number of coordinates that flatSize allowed when reading.
    for (int i=0;i<dimensions*numPoints;i++)
      aWriter.writeDouble(coords[i]);
  }

  public int getType() {
    return SO_POLYGON;
  }

  public double[] getCoords() {
    return coords;
  }

  public int[] getNumPointsPerPart() {
    return numPointsPerPart;
  }
}
