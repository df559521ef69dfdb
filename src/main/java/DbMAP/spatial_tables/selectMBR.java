/*
 * Computes the rectangle enclosing the spatial values in one column of a table: it queries that
 * column with an optional WHERE, decodes each row's bytes into a SpatialObject and widens running
 * minimum and maximum bounds with that object's MBR.
 */
package DbMAP.spatial_tables;

import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class selectMBR
{
  public selectMBR() { }

  public static spatial_area getMBR(Connection theConnection,String theTable,String theSpatialColumnName,String theWhereClause) throws IOException,unsupportedEntityTypeException,SQLException
  {
    // Open
    String StmtStr=new StringBuffer("SELECT ").append(theSpatialColumnName).append(" FROM ").append(theTable).toString();
    // The WHERE text is appended as given; null means every row is read.
    if (theWhereClause!=null) StmtStr+=" WHERE "+theWhereClause;
    Statement stmt=theConnection.createStatement();
    // The result set and statement are closed even when the query or a decoding throws.
    ResultSet rset=null;
    try {
      rset=stmt.executeQuery(StmtStr);
      // Calculate MBR
      double xmin=0,ymin=0,xmax=0,ymax=0;
      // Counts decoded objects, so the first one sets all four bounds outright. Rows that decode
      // to null are skipped, and when none decode the result is (0,0,0,0).
      long LoopNumber=0;
      while (rset.next()) {
        SpatialObject theObject=SpatialObject.readSpatialObject(rset.getBinaryStream(1));
        if (theObject!=null) {
          spatial_area theMbr=theObject.getMBR();
          // Example: MBRs (1,2,3,4) then (0,5,2,6) give xmin 0, ymin 2, xmax 3, ymax 6.
          double Temp=theMbr.x1; if ((Temp<xmin)||(LoopNumber==0)) xmin=Temp;
          Temp=theMbr.y1;        if ((Temp<ymin)||(LoopNumber==0)) ymin=Temp;
          Temp=theMbr.x2;        if ((Temp>xmax)||(LoopNumber==0)) xmax=Temp;
          Temp=theMbr.y2;        if ((Temp>ymax)||(LoopNumber==0)) ymax=Temp;
          LoopNumber++;
        }
      }
      return new spatial_area(xmin,ymin,xmax,ymax);
    } finally {
      if (rset!=null) rset.close();
      stmt.close();
    }
  }


}
