/*
 * Runs both sample programs once against one shared in-memory database and captures what each
 * prints. Each test then checks one job, through the printed text, through the rows the programs
 * left, or through direct calls on the conversion, seek, MBR and filtered-resultset classes. The
 * index program must run first, and on the creating URL, so that the database is loaded from
 * sample.sql and stays alive for the table program and the tests. The dbmap.url property is set
 * only around the two runs.
 */
package DbMAP;

import DbMAP.SDA.SDAStringToBinary;
import DbMAP.spatial_index.SpatialIndex;
import DbMAP.spatial_index.SpatialSeeker;
import DbMAP.spatial_index.utils.spatial_area;
import DbMAP.spatial_objects.SpatialObject;
import DbMAP.spatial_tables.selectMBR;
import DbMAP.spatial_tables.spatialResultset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** One test a job, on the sample database after both TEST programs have run on it */
public class JobsTest {
  static Connection conn;
  static String indexOutput,tableOutput;

  @BeforeAll
  static void runPrograms() throws Exception {
    System.setProperty("dbmap.url",SampleDatabase.creatingUrl("jobs"));
    indexOutput=run(() -> TEST.spatial_index.main_class.main(new String[0]));
    // The plain URL attaches to the database already created, without running sample.sql again.
    System.setProperty("dbmap.url",SampleDatabase.url("jobs"));
    tableOutput=run(() -> TEST.spatial_table.main_class.main(new String[0]));
    // Cleared so that the property does not outlive the two program runs.
    System.clearProperty("dbmap.url");
    conn=SampleDatabase.connect(SampleDatabase.url("jobs"));
  }

  @AfterAll
  static void drop() throws Exception {
    // SHUTDOWN closes the in-memory database, which DB_CLOSE_DELAY=-1 would otherwise keep for the
    // rest of the JVM.
    conn.createStatement().execute("SHUTDOWN");
  }

  /**
   * Swaps System.out for an autoflushing in-memory stream while the program runs, and restores the
   * console in finally even if the program throws. Carriage returns are dropped so that the
   * expected text can use \n alone on any platform.
   */
  static String run(Runnable program) {
    PrintStream console=System.out;
    ByteArrayOutputStream printed=new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed,true));
    try { program.run(); } finally { System.setOut(console); }
    return printed.toString().replace("\r","");
  }

  @Test
  void indexProgramBuildsTheSampleIndex() throws Exception {
    assertTrue(indexOutput.endsWith("E7\nE8\nDisconnecting...\nDisconnected\n"),indexOutput);
    assertEquals("000\n001\n002\n003\n01\n02\n03\n",SampleDatabase.rows(conn,"SELECT CELL_ID FROM SAMPLE_SDX ORDER BY CELL_ID"));
    // Columns are cell, entity, the full flag, then the entity's part clipped to that cell. E8
    // (40..60 by 40..60) crosses four leaves and is stored once in each with its own clipped
    // quarter, while a full entry like E4 in 02 keeps no box.
    assertEquals("000 E5 0 5.0 90.0 10.0 95.0\n"+
                 "000 E6 0 12.0 80.0 20.0 85.0\n"+
                 "000 E7 0 2.0 77.0 6.0 82.0\n"+
                 "001 E2 0 30.0 80.0 40.0 90.0\n"+
                 "002 E1 0 10.0 60.0 20.0 70.0\n"+
                 "003 E8 0 40.0 50.0 50.0 60.0\n"+
                 "01 E8 0 50.0 50.0 60.0 60.0\n"+
                 "02 E4 1 null null null null\n"+
                 "02 E8 0 40.0 40.0 50.0 50.0\n"+
                 "03 E3 0 60.0 10.0 70.0 20.0\n"+
                 "03 E8 0 50.0 40.0 60.0 50.0\n",
                 SampleDatabase.rows(conn,"SELECT * FROM SAMPLE_SDX_ ORDER BY CELL_ID,ENTITY_ID"));
  }

  @Test
  void tableProgramStoresShapesAsBinaryAndReadsThemBack() throws Exception {
    // 11 and 8 are the lengths of "POPULATING\n" and "READING\n", so each slice starts just after
    // its header.
    String populated=tableOutput.substring(tableOutput.indexOf("POPULATING\n")+11,tableOutput.indexOf("READING\n"));
    String read=tableOutput.substring(tableOutput.indexOf("READING\n")+8,tableOutput.indexOf("Disconnecting..."));
    assertEquals(populated,read);
    // rows gives "id text" on each line, and swapping that space for a newline gives the
    // id-then-text lines the program printed.
    assertEquals(SampleDatabase.rows(conn,"SELECT PK_ID,ENTITY_STR FROM ZZZ ORDER BY PK_ID").replace(' ','\n'),read);
    assertEquals("0\n",SampleDatabase.rows(conn,"SELECT COUNT(*) FROM ZZZ WHERE SHAPE IS NULL"));
  }

  @Test
  void convertGivesBytesThatDecodeToTheSameShape() throws Exception {
    String text="#50.0|#50.0|#60.0|#60.0|&5|&2|&1|&4|&4|#50.0|#50.0|#60.0|#50.0|#60.0|#60.0|#50.0|#50.0";
    byte[] bytes=SDAStringToBinary.Convert(text);
    // Each # value takes 8 bytes and each & value 4, with no separators: four doubles, then two
    // and three ints, then eight doubles, so 32+8+12+64 = 116 bytes.
    assertEquals(4*8+2*4+3*4+8*8,bytes.length);
    assertEquals(text,SpatialObject.readSpatialObject(new ByteArrayInputStream(bytes)).getString());
  }

  @Test
  void seekerPicksTheLeafThatHoldsAPoint() throws Exception {
    SpatialSeeker seeker=new SpatialSeeker(new SpatialIndex(conn,"SAMPLE_SDX"));
    assertEquals("000",seeker.pickExistingLeafByPoint(7,92));
    assertEquals("003",seeker.pickExistingLeafByPoint(45,55));
    assertEquals("01",seeker.pickExistingLeafByPoint(80,80));
    assertEquals("03",seeker.pickExistingLeafByPoint(99,1));
  }

  @Test
  void mbrOfASpatialColumn() throws Exception {
    // A null condition takes every row, while the second call narrows the result to one row by a
    // SQL condition.
    spatial_area all=selectMBR.getMBR(conn,"ZZZ","SHAPE",null);
    assertArrayEquals(new double[]{0,0,80,90},new double[]{all.x1,all.y1,all.x2,all.y2});
    spatial_area one=selectMBR.getMBR(conn,"ZZZ","SHAPE","PK_ID=3");
    assertArrayEquals(new double[]{50,50,60,60},new double[]{one.x1,one.y1,one.x2,one.y2});
  }

  @Test
  void resultsetWithAnAreaFilterKeepsOnlyShapesMeetingIt() throws Exception {
    // Corners given swapped: the filter validates them
    spatialResultset srs=new spatialResultset(conn,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,
      "ZZZ","PK_ID,SHAPE","PK_ID>?","PK_ID",2,"0",75,75,55,55);
    StringBuilder found=new StringBuilder();
    while (srs.next()) {
      // Id and type code are appended with no separator, so "35" is id 3 with type 5 and "48" is
      // id 4 with type 8.
      found.append(srs.getResultSet().getInt("PK_ID")).append(srs.getSpatialObject().getType()).append(" ");
    }
    srs.close();
    assertEquals("35 48 ",found.toString());
  }
}
