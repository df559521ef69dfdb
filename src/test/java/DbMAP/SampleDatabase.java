package DbMAP;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** In-memory H2 databases loaded from the shipped sample.sql, in the form the README starts the programs with */
public class SampleDatabase {
  /** URL of the database name, created before through creatingUrl */
  public static String url(String name) {
    // NON_KEYWORDS=FULL lets the FULL column of the index table be used unquoted.
    return "jdbc:h2:mem:"+name+";MODE=Oracle;NON_KEYWORDS=FULL";
  }

  /** URL that creates the database name from sample.sql and keeps it after its connection closes */
  public static String creatingUrl(String name) {
    // INIT runs each time this URL connects, and DB_CLOSE_DELAY=-1 keeps the in-memory data once
    // the connection closes.
    return url(name)+";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sample.sql'";
  }

  /** Connects as the user that the TEST programs connect as */
  public static Connection connect(String url) throws SQLException {
    return DriverManager.getConnection(url,"SAMPLE_USER","PASSWORD_PLACEHOLDER");
  }

  /** The rows of a query, one line each with the columns separated by spaces */
  public static String rows(Connection conn,String query) throws SQLException {
    StringBuilder result=new StringBuilder();
    Statement stmt=conn.createStatement();
    ResultSet rset=stmt.executeQuery(query);
    while (rset.next()) {
      for (int i=1;i<=rset.getMetaData().getColumnCount();i++) {
        // An SQL NULL is appended as the text "null", which the expected strings rely on.
        result.append(i>1 ? " " : "").append(rset.getString(i));
      }
      result.append("\n");
    }
    // Closing the statement also closes its result set.
    stmt.close();
    return result.toString();
  }
}
