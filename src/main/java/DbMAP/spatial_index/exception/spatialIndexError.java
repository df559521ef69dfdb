package DbMAP.spatial_index.exception;

/**
 * <p>Description: Generic error for spatial index</p>
 */

public class spatialIndexError extends Exception {
  /**
   * Carries only a message; every spatial index failure shares this type.
   */
  public spatialIndexError(String errorMessage) {
    super(errorMessage);
  }
}
