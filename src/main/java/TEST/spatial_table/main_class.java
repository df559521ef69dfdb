/*
 * Test program that round-trips spatial objects through table ZZZ: for each row it parses the
 * ENTITY_STR text into a SpatialObject and stores its binary form in SHAPE, commits, then reads
 * every SHAPE back, decodes it and prints its string form next to the PK_ID so the two passes can
 * be compared.
 */
package TEST.spatial_table;

import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleDriver;

public class main_class
{

  public main_class()
  {
    Connection conn=null;
    try {
      System.out.println("Connecting...");
      DriverManager.registerDriver(new OracleDriver());
      conn=DriverManager.getConnection(System.getProperty("dbmap.url","jdbc:oracle:thin:@192.168.0.70:1521:ORADB"),"SAMPLE_USER","PASSWORD_PLACEHOLDER");
      System.out.println("Connected");
      // Populate
      System.out.println("POPULATING");
      // All SHAPE updates form one transaction, committed after the loop or rolled back in finally
      // on error.
      conn.setAutoCommit(false);
      // CONCUR_UPDATABLE is what allows updateBinaryStream and updateRow on the rows of this
      // result set.
      Statement stmt=conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
      ResultSet rset=stmt.executeQuery("SELECT ENTITY_STR,SHAPE,PK_ID FROM ZZZ ORDER BY PK_ID");
      while (rset.next()) {
        System.out.println(rset.getString("PK_ID"));
        String theNTTString=rset.getString("ENTITY_STR");
        System.out.println(theNTTString);
        SpatialObject so=SpatialObject.readSpatialObject(theNTTString);
        byte[] theBytes=so.getBytes();
        // The byte count tells the driver how much to read from the stream; updateRow then writes
        // the new SHAPE to the database row.
        rset.updateBinaryStream("SHAPE",new ByteArrayInputStream(theBytes),theBytes.length);
        rset.updateRow();
      }
      rset.close();
      stmt.close();
      conn.commit();
      // Read
      System.out.println("READING");
      // The second pass only reads, so a read-only result set is enough.
      stmt=conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
      rset=stmt.executeQuery("SELECT PK_ID,SHAPE FROM ZZZ ORDER BY PK_ID");
      while (rset.next()) {
        System.out.println(rset.getString("PK_ID"));
        // Decodes the bytes stored in the first pass, using the stream form of readSpatialObject
        // rather than the text form.
        SpatialObject so2=SpatialObject.readSpatialObject(rset.getBinaryStream("SHAPE"));
        System.out.println(so2.getString());
      }
      rset.close();
      stmt.close();
      System.out.println("Disconnecting...");
      conn.close();
      System.out.println("Disconnected");
    } catch (SQLException e) {
      System.out.println(e.getLocalizedMessage());
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (unsupportedEntityTypeException e) {
      e.printStackTrace();
    } finally {
      // After an error the pending updates are rolled back and the connection, with its
      // statements and result sets, is closed.
      try { if ((conn!=null)&&(!conn.isClosed())) { if (!conn.getAutoCommit()) conn.rollback(); conn.close(); } }
      catch (SQLException e) { e.printStackTrace(); }
    }
  }

  public static void main(String args[]) {
    new main_class();
  }

}
