/*
 * Reads a multi-part line from a stream after SpatialObject has consumed the header: part count,
 * point count, one point count per part, then dimensions × numPoints coordinate doubles. writeBody
 * emits the same fields in the same order, so encoding and decoding round-trip. The array reads
 * grow in steps, so a corrupt count fails only once the stream runs out instead of allocating a
 * huge array up front.
 */
package DbMAP.spatial_objects;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.writers.soDataWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SpatialArc extends SpatialObject {
  /* Arc :
    NumParts   -> int[1]
    NumPoints  -> int[1]
    Parts      -> int[NumParts]
    Point      -> Point[NumPoints]
  */
  private int numParts;
  private int numPoints;
  private int[] numPointsPerPart;
  private double[] coords;

  public SpatialArc(spatial_area theMBR, int theDimensions, DataInputStream theStream) throws IOException {
    MBR = theMBR;
    dimensions = theDimensions;
    numParts = theStream.readInt();
    numPoints = theStream.readInt();

    numPointsPerPart = readInts(theStream, numParts);

    // Get all coordinates in a flat space
    coords = readDoubles(theStream, flatSize(dimensions, numPoints));
  }

  private static int flatSize(int theDimensions, int theNumPoints) throws IOException {
    // Multiplying in long catches overflow: 3 dimensions × 1,000,000,000 points is 3e9, above
    // Integer.MAX_VALUE, so the method throws an IOException instead of returning a wrapped
    // negative size.
    long size = (long) theDimensions * theNumPoints;
    if (theDimensions < 0 || theNumPoints < 0 || size > Integer.MAX_VALUE)
      throw new IOException("Invalid number of coordinates");
    return (int) size;
  }

  private static int[] readInts(DataInputStream theStream, int count) throws IOException {
    if (count < 0) throw new IOException("Invalid number of parts");
    // Starts with at most 1024 slots and doubles, capped at count: for 3000 values the sizes are
    // 1024, 2048, then 3000.
    int[] values = new int[Math.min(count, 1024)];
    for (int i=0;i<count;i++) {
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
    for (int i=0;i<dimensions*numPoints;i++)
      aWriter.writeDouble(coords[i]);
  }

  public int getType() {
    return SO_ARC;
  }

  public double[] getCoords() {
    return coords;
  }

  public int[] getNumPointsPerPart() {
    return numPointsPerPart;
  }
}
