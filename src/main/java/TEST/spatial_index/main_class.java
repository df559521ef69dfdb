/*
 * Test program that rebuilds the spatial index SAMPLE_SDX from table SAMPLE_DATA: it connects over
 * Oracle JDBC, empties the index with Zap, then adds each row's rectangle X1,Y1,X2,Y2 under its
 * ENTITY_ID in ENTITY_ID order and commits once at the end.
 */
package TEST.spatial_index;

import DbMAP.spatial_index.SpatialIndex;
import DbMAP.spatial_index.exception.spatialIndexError;
import DbMAP.spatial_index.exception.spatialIndexNotFound;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleDriver;

/**
 * This class is used to test building a spatial index from sample data
 */

public class main_class
{

	public main_class() {
		Connection conn=null;
		try {
    		System.out.println("Connecting...");
    		DriverManager.registerDriver(new OracleDriver());
    		// The JDBC URL can be set with the dbmap.url system property; the user and password
    		// are fixed.
    		conn=DriverManager.getConnection(System.getProperty("dbmap.url","jdbc:oracle:thin:@192.168.0.70:1521:ORADB"),"SAMPLE_USER","PASSWORD_PLACEHOLDER");
    		System.out.println("Connected");
    		SpatialIndex index=new SpatialIndex(conn,"SAMPLE_SDX");
    		// Zap runs while auto-commit is still on, so the rollback in finally does not cover
    		// its work.
    		index.Zap();
    		// From here every addEntity change is held until the commit below, or rolled back in
    		// finally if an exception occurs.
    		conn.setAutoCommit(false);
    		Statement stmt=conn.createStatement();
    		ResultSet rset=stmt.executeQuery("SELECT * FROM SAMPLE_DATA ORDER BY ENTITY_ID");
    		while (rset.next()) {
                index.addEntity(rset.getDouble("X1"),rset.getDouble("Y1"),rset.getDouble("X2"),rset.getDouble("Y2"),rset.getString("ENTITY_ID"));
                System.out.println(rset.getString("ENTITY_ID"));
    		}
    		rset.close();
    		stmt.close();
    		conn.commit();
    		System.out.println("Disconnecting...");
    		conn.close();
    		System.out.println("Disconnected");
		}catch (SQLException e) { e.printStackTrace(); } catch (spatialIndexNotFound e) { e.printStackTrace(); }
		catch (spatialIndexError e) { e.printStackTrace(); }
		finally {
			// After an error the pending work is rolled back and the connection, with its statements
			// and result sets, is closed.
			try { if ((conn!=null)&&(!conn.isClosed())) { if (!conn.getAutoCommit()) conn.rollback(); conn.close(); } }
			catch (SQLException e) { e.printStackTrace(); }
		}
	}


	public static void main(String args[]) {
		new main_class();
	}


}
