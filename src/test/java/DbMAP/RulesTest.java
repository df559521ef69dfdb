/*
 * Pins down the rules the jobs rest on: how a full leaf splits, how shape text and bytes are
 * rejected, and how areas treat edges, clipping and the choice of subcell. The split test builds a
 * database of its own and shuts it down at the end, while the other two tests need no database.
 */
package DbMAP;

import DbMAP.SDA.SDAStringToBinary;
import DbMAP.spatial_index.SpatialIndex;
import DbMAP.spatial_index.exception.spatialIndexError;
import DbMAP.spatial_index.exception.spatialIndexNotFound;
import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_objects.exception.unsupportedEntityTypeException;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules and error paths that the jobs rest on */
public class RulesTest {

  @Test
  void fullLeafSplitsHandingItsFullEntityToAllFourSubcells() throws Exception {
    // A separate database name keeps this test's Zap and splits away from the jobs database.
    Connection conn=SampleDatabase.connect(SampleDatabase.creatingUrl("rules"));
    SpatialIndex index=new SpatialIndex(conn,"SAMPLE_SDX");
    index.Zap();
    // A covers the whole cell, so it is stored with FULL=1 and is not counted against the pool,
    // while B and C are partial.
    index.addEntity(0,0,100,100,"A");
    index.addEntity(10,60,20,70,"B");
    index.addEntity(60,60,70,70,"C");
    assertEquals("0 A 1\n0 B 0\n0 C 0\n",SampleDatabase.rows(conn,"SELECT CELL_ID,ENTITY_ID,FULL FROM SAMPLE_SDX_ ORDER BY CELL_ID,ENTITY_ID"));
    // A third partial entity is over the pool size of 2: the cell "0" is removed and split
    index.addEntity(70,10,60,20,"D");
    assertEquals("00\n01\n02\n03\n",SampleDatabase.rows(conn,"SELECT CELL_ID FROM SAMPLE_SDX ORDER BY CELL_ID"));
    // A, full in every quarter, is copied to all four subcells. B, C and D each go only to the
    // quarter they fall in, and D's swapped x corners (70 then 60) still place it in 03.
    assertEquals("00 A 1\n00 B 0\n01 A 1\n01 C 0\n02 A 1\n03 A 1\n03 D 0\n",
                 SampleDatabase.rows(conn,"SELECT CELL_ID,ENTITY_ID,FULL FROM SAMPLE_SDX_ ORDER BY CELL_ID,ENTITY_ID"));
    // An index name with no tables in the database fails when the index is constructed.
    assertThrows(spatialIndexNotFound.class,() -> new SpatialIndex(conn,"NO_SUCH_SDX"));
    conn.createStatement().execute("SHUTDOWN");
  }

  @Test
  void shapeFormsRejectBadInput() throws Exception {
    // Three values are too few for a shape, so Convert returns null instead of throwing.
    assertNull(SDAStringToBinary.Convert("#1.0|#2.0|#3.0"));
    // This text form fails with an exception, while the damaged byte form below fails with null.
    assertThrows(unsupportedEntityTypeException.class,() -> SpatialObject.readSpatialObject("#0.0|#0.0|#1.0|#1.0|&2|&2|#0.5|#0.5"));
    byte[] bytes=SDAStringToBinary.Convert("#0.0|#0.0|#20.0|#10.0|&3|&2|&1|&3|&3|#0.0|#0.0|#10.0|#10.0|#20.0|#0.0");
    assertNotNull(SpatialObject.readSpatialObject(new ByteArrayInputStream(bytes)));
    // Dropping the last byte cuts the final double short, and the stream reader returns null.
    assertNull(SpatialObject.readSpatialObject(new ByteArrayInputStream(Arrays.copyOf(bytes,bytes.length-1))));
  }

  @Test
  void areaEdges() throws Exception {
    spatial_area cell=new spatial_area(0,0,10,10);
    // Touching the upper edges is inside, touching the lower edges is out
    assertFalse(cell.isOut(new spatial_area(10,0,20,10)));
    assertFalse(cell.isOut(new spatial_area(0,10,10,20)));
    assertTrue(cell.isOut(new spatial_area(-10,0,0,10)));
    assertTrue(cell.isOut(new spatial_area(0,-10,10,0)));

    spatial_area clipped=new spatial_area();
    // clipArea returns true when the first area covers the whole cell. A partial overlap returns
    // false but still leaves the intersection, here 5,0 to 10,7, in the target.
    assertTrue(clipped.clipArea(new spatial_area(-1,-1,11,11),cell));
    assertArrayEquals(new double[]{0,0,10,10},new double[]{clipped.x1,clipped.y1,clipped.x2,clipped.y2});
    assertFalse(clipped.clipArea(new spatial_area(5,-1,20,7),cell));
    assertArrayEquals(new double[]{5,0,10,7},new double[]{clipped.x1,clipped.y1,clipped.x2,clipped.y2});

    // Points on the centre lines go left and down
    assertEquals("2",cell.getSubCellFromPoint(5,5));
    // The centre of 0..10 is 5, so y=8 lies above it and x=8 lies right of it.
    assertEquals("0",cell.getSubCellFromPoint(5,8));
    assertEquals("3",cell.getSubCellFromPoint(8,5));
    // Subcell digits run from 0 to 3, so "4" is rejected.
    assertThrows(spatialIndexError.class,() -> cell.getSubArea("4"));
  }
}
