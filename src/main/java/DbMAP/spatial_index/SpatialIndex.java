package DbMAP.spatial_index;

import DbMAP.spatial_index.exception.spatialIndexError;
import DbMAP.spatial_index.exception.spatialIndexNotFound;
import DbMAP.spatial_index.utils.SpatialChild;
import DbMAP.spatial_index.utils.spatial_area;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
* Internal methods to manage a Spatial Index
*/
public class SpatialIndex  {
	/** The index name */
	protected String indexName;
	/** The index domain */
	protected spatial_area domain;
	/** Maximum level of the index */
	protected int maxLevel;
	/** Amount of objects per leaf cell */
	protected int cellPoolSize;
	/** The database where the index is */
	protected Connection theDatabase;
	
	/** Current level when exploring the index */
	private int currentLevel;
	/** Query to get the index metadata */
	private String metadataSelect="SELECT X1,Y1,X2,Y2,MAX_LEVEL,POOL_SIZE FROM METADATA WHERE INDEX_NAME=?";
	
	/** Creates a new Spatial Index. This assumes that the index structures has already been successfully created */
	public SpatialIndex(Connection aDatabase,String anIndexName) throws spatialIndexNotFound,SQLException {
		theDatabase=aDatabase;
		indexName=anIndexName;
		
		// Get the index metadata
		PreparedStatement theMetadataSelectStmt=theDatabase.prepareStatement(metadataSelect);
		theMetadataSelectStmt.setString(1,anIndexName);
		ResultSet indexMetadata=theMetadataSelectStmt.executeQuery();
		
		// No metadata row means the index structures were never created under this name.
		if (!indexMetadata.next()) {
			throw new spatialIndexNotFound(anIndexName);
		}
		domain=new spatial_area(indexMetadata.getDouble("X1"),indexMetadata.getDouble("Y1"),indexMetadata.getDouble("X2"),indexMetadata.getDouble("Y2"));
		maxLevel=indexMetadata.getInt("MAX_LEVEL");
		cellPoolSize=indexMetadata.getInt("POOL_SIZE");
		indexMetadata.close();
		theMetadataSelectStmt.close();
	}



	/** Erase the index content */
	public void Zap() throws SQLException {
		Statement stmt=theDatabase.createStatement();
		// Cells live in the table named after the index, and entity assignments in the same name
		// with a trailing underscore; both are emptied.
		stmt.executeUpdate("DELETE FROM "+indexName);
		stmt.executeUpdate("DELETE FROM "+indexName+"_");
        // The root cell "0" is reinserted so later seeks always find at least one cell whose ID is
        // a prefix of any path.
        stmt.executeUpdate("INSERT INTO "+indexName+" (CELL_ID) values ('0')");
		stmt.close();
	}

	/** Returns the index_id of the subcell idThis indexed by newSubCellID */
	private String getSubCellID(String idThis, String newSubCellID) {
		return idThis + newSubCellID;
	}

	/** Assign an object to a spatial node */
	private void assignEntityToCell(String cellId,String entityId,spatial_area coveredArea) throws SQLException {
		// A null area marks an entity that fills the whole cell (FULL='1'); otherwise only the
		// clipped part is stored (FULL='0').
		if (coveredArea==null) {
			// Entity fills the whole cell
			PreparedStatement insertStmt=theDatabase.prepareStatement("INSERT INTO "+indexName+"_ (CELL_ID,ENTITY_ID,FULL) VALUES (?,?,'1')");
			insertStmt.setString(1,cellId);
			insertStmt.setString(2,entityId);
			insertStmt.executeUpdate();
			insertStmt.close();
		} else {
			PreparedStatement ps=theDatabase.prepareStatement("INSERT INTO "+indexName+"_ (CELL_ID,ENTITY_ID,FULL,USED_X1,USED_Y1,USED_X2,USED_Y2)"+
				" VALUES (?,?,'0',?,?,?,?)");
			ps.setString(1,cellId);
			ps.setString(2,entityId);
			ps.setDouble(3,coveredArea.x1);
			ps.setDouble(4,coveredArea.y1);
			ps.setDouble(5,coveredArea.x2);
			ps.setDouble(6,coveredArea.y2);
			ps.execute();
			ps.close();
		}
	}

	/** Adds the spatial extension of an entity to the spatial index */
	public void addEntity(double x1,double y1,double x2,double y2,String entityID) 
	throws SQLException,spatialIndexError {
		spatial_area theArea=new spatial_area(x1,y1,x2,y2);
		theArea.validate();

		// The method visitTheCell uses and modifies this two list
		Vector fullChilds=new Vector();	
		Vector partialChilds=new Vector();
		partialChilds.addElement(new SpatialChild(entityID,theArea));
		
		// Select the cell where to search
		SpatialSeeker seeker=new SpatialSeeker(this);
		String startCellID=seeker.pickExistingNodeOrLeafByArea(x1,y1,x2,y2);
		spatial_area cellArea=new spatial_area(domain,startCellID);
		// The cell ID grows by one character per level, so its length is the level; for example
		// "021" is level 3.
		currentLevel=startCellID.length();
		visitTheCell(startCellID, partialChilds, cellArea, fullChilds,false);
	}

	/** This method adds to the current cell its child coming from the parent old Child
		It also searches in the database those children of the cell (may not be any)
		and place them in the old children
	*/
	private void visitTheCell(String cellId,Vector oldPartialChilds, spatial_area theCellArea, Vector FullChilds,boolean Digging) throws SQLException,spatialIndexError {
		// Full children added below this call are removed again at the end, so siblings see the
		// list as it was on entry.
		int oldFullChildsSize=FullChilds.size();
		Vector newPartialChilds = new Vector();
		int i;

		for (i=0;i<oldPartialChilds.size();i++) {
			SpatialChild thisChild=(SpatialChild)oldPartialChilds.elementAt(i);

			// Compute if this child will be assigned to the current cell or not
			if (!theCellArea.isOut(thisChild.usedArea)) {
				// Child at least interects the cell
				spatial_area computedArea = new spatial_area();
				// A true result means the clip kept the whole entity, so it is stored as full from
				// here down.
				if (computedArea.clipArea(thisChild.usedArea,theCellArea)) {
					// The intersection is the complete area of the entity in which case we don't add the child to the new list and we assign it now
					FullChilds.addElement(thisChild.ID);
				} else {
					// Intersection has a smaller extension so we put the adjusted area in the new partial childs list
					newPartialChilds.addElement(new SpatialChild(thisChild.ID,computedArea));
				}
			}
		}
		
		// Nothing intersects this cell, so an existing cell is not touched and a new one is not
		// created.
		if ((Digging==false) && (FullChilds.size()<=0) && (newPartialChilds.size()<=0)) {
			// No addition to this nodes is made. In this case, there is no need to store this cell if it does not exists or process the subcells at all
			return;
		}

		boolean nextWillDig=Digging;
		ResultSet theCell=null;
		Statement theCellStmt=null;

		// Retrieve the current cell content
		theCellStmt=theDatabase.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		if (Digging==false) {
			// When digging, the cell does not exist so there is no need to search
			theCell=theCellStmt.executeQuery("SELECT CELL_ID FROM "+indexName+" WHERE CELL_ID='"+cellId+"'");
		}

		// Determine the objects assigned to this cell
		boolean isLeaf,cellWithChilds;
		if (Digging==true) {
			// Cell does not exists, then we are digging. The cell will be leaf at the end of this method
			isLeaf=cellWithChilds=false;
		} else if (!theCell.next()) {
			isLeaf=false;
			cellWithChilds=true;
		} else {
			// A stored cell is a leaf; if it is split, its subcells do not exist yet, so the
			// recursion digs.
			isLeaf=true;
			cellWithChilds=false;
			// At the end, this cell will be a leaf in which case, the next will be going to digg
			nextWillDig=true;
		}

		boolean useThis=false;
		// At the deepest level the cell must take the entities, whatever the pool size.
		if (currentLevel >= maxLevel) {
			// Force uses of the cell because we are at the maximum level of the index
			useThis=true;
		} else if (!cellWithChilds) {
			if (newPartialChilds.size()<=0) {
				useThis=true;
			} else {
				if (isLeaf) {
					// The cell is leaf and is a good candidate to be split
					// Get the number of partial entities in the cell (they come first in the result set)
					int numChildsAlreadyIn=0;
					
					ResultSet rsAssigned=getEntitiesOfCell(cellId);
					// Rows are ordered by FULL, so partial ('0') rows come first and counting
					// stops at the first full row.
					while (rsAssigned.next() && rsAssigned.getString("FULL").equals("0")) {
						numChildsAlreadyIn++;
					}

					if ((numChildsAlreadyIn+newPartialChilds.size())<=cellPoolSize) {
						// The combination of the new partial childs and those already in the cell did not exceed the pool size. Then use this cell
						useThis=true;
					} else {
						// Remove all the partial childs from the cell and put them again in in the new partial and full childs
						boolean rsEof=!rsAssigned.first();
						while(!rsEof) {
							if (rsAssigned.getString("FULL").equals("1")) {
								// Full childs
								FullChilds.addElement(rsAssigned.getString("ENTITY_ID"));
							} else {
								// Partial childs
								newPartialChilds.addElement(new SpatialChild(rsAssigned.getString("ENTITY_ID"),
									new spatial_area(rsAssigned.getDouble("USED_X1"),rsAssigned.getDouble("USED_Y1"),rsAssigned.getDouble("USED_X2"),rsAssigned.getDouble("USED_Y2"))
									));
							}
							rsEof=!rsAssigned.next();
						}
					}
					// Close the assigned to the current cell
					rsAssigned.getStatement().close();
				} else if (newPartialChilds.size() <= cellPoolSize) {
					// Used this cell there is no need to go deeper
					useThis=true;
				}
			}
		}

		if (useThis) {
			// We are using this cell to store the new entities
			// If the cell does not exist, then create it now
			if (Digging==true) {
				if (theCell!=null) {theCell.close();}
				// A dug cell is new, so it is inserted through an updatable result set before
				// entities are assigned to it.
				theCell=theCellStmt.executeQuery("SELECT CELL_ID FROM "+indexName);
				theCell.moveToInsertRow();
				theCell.updateString("CELL_ID",cellId);
				theCell.insertRow();
			}

			for (i=0;i<newPartialChilds.size();i++) {
				SpatialChild thisChild=(SpatialChild)newPartialChilds.elementAt(i);
				assignEntityToCell(cellId,thisChild.ID,thisChild.usedArea);
			}
			for (i=0;i<FullChilds.size();i++) {
				assignEntityToCell(cellId,(String)FullChilds.elementAt(i),null);
			}
		} else {
			// Did not use this cell, so go to the subcels
			if (isLeaf) {
				// Remove the partial childs from this cell
				removeCell(cellId);
			}
			// Ok, I need to use some of the four subcells, so go for the down to level
			if (theCell!=null) {theCell.close();}
			if (theCellStmt!=null) {theCellStmt.close();}
			theCell=null; theCellStmt=null;
			// currentLevel must match the subcell depth during the four calls and is restored
			// afterwards.
			currentLevel++;
			visitTheCell(getSubCellID(cellId,"0"),newPartialChilds, theCellArea.getSubArea("0"), FullChilds,nextWillDig);
			visitTheCell(getSubCellID(cellId,"1"),newPartialChilds, theCellArea.getSubArea("1"), FullChilds,nextWillDig);
			visitTheCell(getSubCellID(cellId,"2"),newPartialChilds, theCellArea.getSubArea("2"), FullChilds,nextWillDig);
			visitTheCell(getSubCellID(cellId,"3"),newPartialChilds, theCellArea.getSubArea("3"), FullChilds,nextWillDig);
			currentLevel--;
		}
		
		// Free up resources
		if (theCell!=null) {theCell.close();}
		if (theCellStmt!=null) {theCellStmt.close();}
		
		// Revert the full childs in order to be consistent with the pool of items not used (a.k.a. old childs)
		int newSize=FullChilds.size();
		// Trims FullChilds back to its size on entry, dropping only the entries added in this
		// call.
		while(oldFullChildsSize<newSize) {
			newSize--;
			FullChilds.removeElementAt(newSize);
		}
	}

	/** Returns a resultset with all the entities assigned to cellId */
	private ResultSet getEntitiesOfCell(String cellId) throws SQLException {
		Statement selectStmt=theDatabase.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// ORDER BY FULL puts partial rows first, which the counting loop in visitTheCell depends
		// on.
		ResultSet retVal=selectStmt.executeQuery("SELECT * FROM "+indexName+"_ WHERE CELL_ID='"+cellId+"' ORDER BY FULL");
		return retVal;
	}

	/** Removes all the entities in the cell */
	private void removeEntitiesFromCell(String cellId) throws SQLException {
		Statement theStmt=theDatabase.createStatement();
		theStmt.executeUpdate("DELETE FROM "+indexName+"_ WHERE CELL_ID='"+cellId+"'");
		theStmt.close();
	}

	/** Remove the specified cell from the database */
	private void removeCell(String cellId) throws SQLException {
		Statement theStmt=theDatabase.createStatement();
		theStmt.executeUpdate("DELETE FROM "+indexName+" WHERE CELL_ID='"+cellId+"'");
		theStmt.close();
		// The cell row is deleted first, then its entity assignments.
		removeEntitiesFromCell(cellId);
	}

} // class spatialIndex
