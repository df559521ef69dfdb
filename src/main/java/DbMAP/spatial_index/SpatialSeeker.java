package DbMAP.spatial_index;

import DbMAP.spatial_index.exception.spatialIndexError;
import DbMAP.spatial_index.utils.spatial_area;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SpatialSeeker {
    private SpatialIndex theIndex;

    public SpatialSeeker(SpatialIndex anIndex) {
        theIndex = anIndex;
    }

    /** Selects the existing leaf that contains the point x,y */
    public String pickExistingLeafByPoint(double x, double y)
        throws spatialIndexError, SQLException {
        String cellId="0";
        spatial_area tempArea=new spatial_area(theIndex.domain);
        // Descends from the root to the deepest level, picking at each step the subcell that holds
        // the point.
        while (cellId.length()<theIndex.maxLevel) {
            String nextSub=tempArea.getSubCellFromPoint(x,y);
            cellId+=nextSub;
            tempArea=tempArea.getSubArea(nextSub);
        }
        Statement stmt=theIndex.theDatabase.createStatement();
        // Stored IDs that are prefixes of the full path sort at or before it, so a descending
        // order lists the deepest candidates first; the first row is taken without checking the
        // prefix, and "0" is always present after Zap.
        ResultSet rset=stmt.executeQuery("SELECT * FROM "+theIndex.indexName+" WHERE CELL_ID<='"+cellId+"' ORDER BY CELL_ID DESC");
        rset.next();
        cellId=rset.getString("CELL_ID");
        rset.close();
        stmt.close();
        return cellId;
	}


	/** Selects an existing node (or leaf) whose children can be the area x1,y1,x2,y2. If it returns the "0" cell, then it mean
	   that a new first level can be created since no one level 1 covers the area*/
	public String pickExistingNodeOrLeafByArea(double x1,double y1,double x2,double y2) throws SQLException,spatialIndexError {
		// Descends while some single subcell fully holds the area and the maximum level is not
		// reached; an empty subcell code means the area crosses subcell borders.
		spatial_area newArea=new spatial_area(x1,y1,x2,y2);
		newArea.validate();
		String cellId="0";
		spatial_area tempArea=new spatial_area(theIndex.domain);

		String nextSub=tempArea.getSubCellFromArea(newArea);
		while ((!nextSub.equals("")) && (cellId.length()<theIndex.maxLevel)) {
			cellId+=nextSub;
			tempArea=tempArea.getSubArea(nextSub);
			nextSub=tempArea.getSubCellFromArea(newArea);
		}

		Statement stmt=theIndex.theDatabase.createStatement();
		ResultSet rset=stmt.executeQuery("SELECT * FROM "+theIndex.indexName+" WHERE CELL_ID<='"+cellId+"' ORDER BY CELL_ID DESC");
        // The nearest stored ID at or before the path is used only when it is a prefix of it;
        // otherwise the computed path is returned even if that cell is not stored.
        if (rset.next() && cellId.startsWith(rset.getString("CELL_ID"))) {
            cellId = rset.getString("CELL_ID");
        }
		rset.close();
		stmt.close();
		return cellId;
	}
	
} // class SpatialSeeker
