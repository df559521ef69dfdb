/*
 * Runs a SELECT on a table and walks its rows, decoding one column of each into a SpatialObject
 * and, when a rectangle is given, skipping rows for which isOut reports the object's MBR as
 * outside it. A caller calls next until it returns false, takes the current object from
 * getSpatialObject and other columns from getResultSet, then calls close to release the result set
 * and statement. The constructors differ only in an optional ORDER BY and an optional rectangle.
 */
package DbMAP.spatial_tables;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class spatialResultset
{

  private ResultSet innerResultset=null;
  private PreparedStatement innerStatement=null;
  /**
   * Null means next applies no area test.
   */
  private spatial_area theAreaFilter=null;
  /**
   * Object of the current row; null before next, after the last row, or when the row's data
   * decoded to null.
   */
  private SpatialObject fetchedObject=null;
  /**
   * JDBC column index, counted from 1 within theColumns, of the column holding the object's binary
   * data.
   */
  private int theSpatialColumnIndex=-1;

  public spatialResultset(Connection theConnection,int theResultSetType,int theResultSetConcurrency,String theTable,String theColumns,String theWhereConstraint,int theSpatialColumn,String theBindValue) throws SQLException
  {
      this(theConnection,theResultSetType,theResultSetConcurrency,theTable,theColumns,theWhereConstraint,null,theSpatialColumn,theBindValue);
  }

  public spatialResultset(Connection theConnection,int theResultSetType,int theResultSetConcurrency,String theTable,String theColumns,String theWhereConstraint,String theOrderByConstraint,int theSpatialColumn,String theBindValue) throws SQLException
  {
    String theStmtString=new StringBuffer("SELECT ").append(theColumns).append(" FROM ").append(theTable).toString();
    if (theWhereConstraint!=null) theStmtString+=" WHERE "+theWhereConstraint;
    // A null or empty order text adds no ORDER BY clause.
    if ((theOrderByConstraint!=null)&&(!theOrderByConstraint.equals(""))) theStmtString+=" ORDER BY "+theOrderByConstraint;
    // Result set type and concurrency go straight to JDBC, so a caller can ask for a scrollable or
    // updatable result.
    innerStatement=theConnection.prepareStatement(theStmtString,theResultSetType,theResultSetConcurrency);
    // The bind value always goes to parameter 1, so the WHERE text should hold at most one
    // placeholder. If binding or running fails, the statement is closed before the error goes on.
    try {
      if (theBindValue!=null) innerStatement.setString(1,theBindValue);
      innerResultset=innerStatement.executeQuery();
    } catch (SQLException e) { innerStatement.close(); throw e; }
    theAreaFilter=null;
    theSpatialColumnIndex=theSpatialColumn;
  }

  public spatialResultset(Connection theConnection,int theResultSetType,int theResultSetConcurrency,String theTable,String theColumns,String theWhereConstraint,int theSpatialColumn,String theBindValue,double x1,double y1,double x2,double y2) throws SQLException
  {
      this(theConnection,theResultSetType,theResultSetConcurrency,theTable,theColumns,theWhereConstraint,null,theSpatialColumn,theBindValue,x1,y1,x2,y2);
  }

  public spatialResultset(Connection theConnection,int theResultSetType,int theResultSetConcurrency,String theTable,String theColumns,String theWhereConstraint,String theOrderByConstraint,int theSpatialColumn,String theBindValue,double x1,double y1,double x2,double y2) throws SQLException
  {
    String theStmtString=new StringBuffer("SELECT ").append(theColumns).append(" FROM ").append(theTable).toString();
    if (theWhereConstraint!=null) theStmtString+=" WHERE "+theWhereConstraint;
    if ((theOrderByConstraint!=null)&&(!theOrderByConstraint.equals(""))) theStmtString+=" ORDER BY "+theOrderByConstraint;
    innerStatement=theConnection.prepareStatement(theStmtString,theResultSetType,theResultSetConcurrency);
    try {
      if (theBindValue!=null) innerStatement.setString(1,theBindValue);
      innerResultset=innerStatement.executeQuery();
    } catch (SQLException e) { innerStatement.close(); throw e; }
    // The corners are stored as a spatial_area, and validate is called on it before any row is
    // tested.
    theAreaFilter=new spatial_area(x1,y1,x2,y2); theAreaFilter.validate();
    theSpatialColumnIndex=theSpatialColumn;
  }

  public void close() throws SQLException
  {
    innerResultset.close();
    innerStatement.close();
    innerResultset=null;
    innerStatement=null;
  }

  /**
   * Advances the inner result set until a row qualifies: a row whose data decodes to null
   * qualifies with no area test, as does any row when there is no rectangle; otherwise a row whose
   * MBR isOut reports as outside is skipped. A decoding error propagates and leaves the current
   * object null.
   */
  public boolean next() throws unsupportedEntityTypeException,IOException,SQLException
  {
    fetchedObject=null;
    while (innerResultset.next()) {
      fetchedObject=SpatialObject.readSpatialObject(innerResultset.getBinaryStream(theSpatialColumnIndex));
      if (fetchedObject==null) return true;
      else if (theAreaFilter==null) return true;
      else if (!theAreaFilter.isOut(fetchedObject.getMBR())) return true;
      else fetchedObject=null;
    }
    return false;
  }

  /**
   * Positioned on the same row as the current object, so the other selected columns can be read
   * from it.
   */
  public ResultSet getResultSet() { return innerResultset; }

  public SpatialObject getSpatialObject() { return fetchedObject; }

}
