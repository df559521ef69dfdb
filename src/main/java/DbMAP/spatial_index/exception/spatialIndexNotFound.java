package DbMAP.spatial_index.exception;

/*
 * <p>Description: Exception to signal that a specific index was not found</p>
 */

public class spatialIndexNotFound extends Exception {
  /**
   * The message is the index name followed by a fixed suffix.
   */
  public spatialIndexNotFound(String indexName) {
    super(indexName+" - Spatial index not found");
  }
}
