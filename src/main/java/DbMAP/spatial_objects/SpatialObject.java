/*
 * Base of the geometry types and codec for their serialized form: four MBR doubles, a type code
 * and a dimension count, then a type-specific body. readSpatialObject decodes this from a stream,
 * or from '|'-separated text that it first turns into the same bytes, and dispatches on the type
 * code to a subclass constructor that reads the body. getBytes and getString write the header and
 * then the body, so each writeBody must follow the order in which its constructor reads.
 */
package DbMAP.spatial_objects;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;
import DbMAP.spatial_objects.writers.SoBytesWriter;
import DbMAP.spatial_objects.writers.SoStringWriter;
import DbMAP.spatial_objects.writers.soDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.StringTokenizer;

public abstract class SpatialObject {
  /**
   * Taken from the header as stored, not computed from the coordinates; getMBR returns this same
   * object.
   */
  protected spatial_area MBR;  // We have x,y of both min & max x/y
  protected int dimensions;    // How many dimensions it uses

  public static final int SO_POINT      = 1;
  public static final int SO_ARC        = 3;
  public static final int SO_POLYGON    = 5;
  public static final int SO_MULTIPOINT = 8;

  private static SpatialObject readSpatialObject(spatial_area theMBR, int theType, int theDimensions, DataInputStream theStream) throws IOException, unsupportedEntityTypeException {
    if (theType == SO_POINT) return new SpatialPoint(theMBR,theDimensions,theStream);
    if (theType == SO_ARC) return new SpatialArc(theMBR,theDimensions,theStream);
    if (theType == SO_POLYGON) return new SpatialPolygon(theMBR,theDimensions,theStream);
    if (theType == SO_MULTIPOINT) return new SpatialMultipoint(theMBR, theDimensions, theStream);
    // Codes other than 1, 3, 5 and 8 reach here.
    throw new unsupportedEntityTypeException(theType);
  }

  public static SpatialObject readSpatialObject(InputStream is) throws unsupportedEntityTypeException, SQLException {
    if (is == null) return null;
    DataInputStream dis = new DataInputStream(is);
    SpatialObject retVal=null;

    double x1,y1,x2,y2;
    int type,dims;

    // A stream that cannot be read completely yields no object
    try {
      x1 = dis.readDouble();
      y1 = dis.readDouble();
      x2 = dis.readDouble();
      y2 = dis.readDouble();
      type = dis.readInt();
      dims = dis.readInt();
      retVal = readSpatialObject(new spatial_area(x1,y1,x2,y2),type,dims,dis);
    } catch (IOException ie) {
      return null;
    }

    return retVal;
  }

  public static SpatialObject readSpatialObject(String fromString) throws unsupportedEntityTypeException, IOException {
    if (fromString == null) return null;
    if (fromString.equals("")) return null;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);

    // Tokens starting with '#' are doubles, tokens starting with '&' are ints
    StringTokenizer st = new StringTokenizer(fromString,"|");
    // Tokens with any other first character are skipped. Values after '&' are parsed as long and
    // then truncated to int, so "&4294967297" writes 1. Example: "#0|#0|#1|#1|&1|&2|#3|#4" gives
    // MBR (0,0,1,1), type 1 (point), 2 dimensions and coordinates 3 and 4.
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.startsWith("#"))
        dos.writeDouble(Double.valueOf(token.substring(1)).doubleValue());
      else if (token.startsWith("&"))
        dos.writeInt(Long.valueOf(token.substring(1)).intValue());
    }

    dos.flush();
    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
    DataInputStream dis = new DataInputStream(bis);
    SpatialObject retVal=null;
    dos.close();

    double x1,y1,x2,y2;
    int type,dims;

    // Unlike the stream version, too few tokens or bad counts propagate here as IOException
    // instead of returning null.
    x1 = dis.readDouble();
    y1 = dis.readDouble();
    x2 = dis.readDouble();
    y2 = dis.readDouble();
    type = dis.readInt();
    dims = dis.readInt();
    retVal = readSpatialObject(new spatial_area(x1,y1,x2,y2),type,dims,dis);

    dis.close();
    return retVal;
  }

  public byte[] getBytes() throws IOException {
    SoBytesWriter bw = new SoBytesWriter();

    // The header must come before the body, matching the order in which readSpatialObject reads.
    writeHeader(bw);
    writeBody(bw);

    return bw.getBytes();
  }

  public String getString() throws IOException {
    SoStringWriter sw = new SoStringWriter();

    writeHeader(sw);
    writeBody(sw);

    return sw.getString();
  }

  private void writeHeader(soDataWriter aWriter) throws IOException {
    aWriter.writeDouble(MBR.x1);
    aWriter.writeDouble(MBR.y1);
    aWriter.writeDouble(MBR.x2);
    aWriter.writeDouble(MBR.y2);
    aWriter.writeInt(getType());
    aWriter.writeInt(dimensions);
  }

  abstract void writeBody(soDataWriter aWriter) throws IOException ;

  public abstract int getType();
  public abstract double[] getCoords();
  public abstract int[] getNumPointsPerPart();

  public int getDimensions() {
    return dimensions;
  }

  public spatial_area getMBR() {
    return MBR;
  }
}
