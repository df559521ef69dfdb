/*
 * Axis-aligned rectangle with corners (x1,y1) and (x2,y2), split into quadrants 0 to 3 so that a
 * string of quadrant digits names a nested cell. The key constructor walks such a string down
 * through getSubArea, while getSubCellFromPoint and getSubCellFromArea find the quadrant that
 * holds a point or a whole area. The methods read x1 and y1 as the low edges, which validate
 * restores by swapping reversed corners.
 */
package DbMAP.spatial_index.utils;

import DbMAP.spatial_index.exception.spatialIndexError;

/*
 * <p>Description: Spatial area</p>
 */

public class spatial_area {
  public double x1,y1,x2,y2;

  public spatial_area() {
    x1 = 0; y1 = 0; x2 = 0; y2 = 0;
  }

  public spatial_area(double ax1, double ay1, double ax2, double ay2) {
    x1 = ax1; y1 = ay1; x2 = ax2; y2 = ay2;
  }

  public spatial_area(spatial_area anArea) {
    x1 = anArea.x1; y1 = anArea.y1; x2 = anArea.x2; y2 = anArea.y2;
  }

  /**
   * Character 0 of key is skipped, and each later digit picks a quadrant of the previous result:
   * domain (0,0,8,8) with key "013" gives (4,4,8,8), then (6,4,8,6).
   */
  public spatial_area(spatial_area domain,String key) throws spatialIndexError {
    spatial_area retVal = new spatial_area(domain);
    for (int i=1;i<key.length();i++)
      retVal = retVal.getSubArea(key.substring(i,i+1));

    x1 = retVal.x1; y1 = retVal.y1; x2 = retVal.x2; y2 = retVal.y2;
  }

  // Areas only touching on the lower edges of this one count as outside
  public boolean isOut(spatial_area anArea) {
    boolean retVal = false;
    if (anArea.x1 > x2) retVal = true;
    else {
      if (anArea.y1 > y2) retVal = true;
      else {
        if (anArea.x2 <= x1) retVal = true;
        else {
          if (anArea.y2 <= y1) retVal = true;
        }
      }
    }
    return retVal;
  }

  public void validate() {
    if (x1>x2) {
      double temp = x1; x1= x2; x2 = temp;
    }
    if (y1>y2) {
      double temp = y1; y1 = y2; y2 = temp;
    }
  }

  /**
   * Each edge takes areaClip's edge where areaToClip reaches or passes it, else areaToClip's own
   * edge; true means all four did, so areaToClip covers areaClip. Clipping (3,0,10,10) by
   * (2,2,8,8) gives (3,2,8,8) and false.
   */
  public boolean clipArea(spatial_area areaToClip, spatial_area areaClip) {
    int numberOfOutEdges = 0;

    if (areaToClip.x1 <= areaClip.x1) {
      numberOfOutEdges++;
      x1 = areaClip.x1;
    }
    else x1 = areaToClip.x1;
    if (areaToClip.y1 <= areaClip.y1) {
      numberOfOutEdges++;
      y1 = areaClip.y1;
    }
    else y1 = areaToClip.y1;
    if (areaToClip.x2 >= areaClip.x2) {
      numberOfOutEdges++;
      x2 = areaClip.x2;
    }
    else x2 = areaToClip.x2;
    if (areaToClip.y2 >= areaClip.y2) {
      numberOfOutEdges++;
      y2 = areaClip.y2;
    }
    else y2 = areaToClip.y2;

    if (numberOfOutEdges>=4) return true;
    return false;
  }

  /**
   * Quadrant 0 is low x and high y, 1 is high x and high y, 2 is low x and low y, and 3 is high x
   * and low y.
   */
  public spatial_area getSubArea(String subPosition) throws spatialIndexError {
    int intPosition = Long.valueOf(subPosition).intValue();
    spatial_area retVal = null;
    if (intPosition == 0)
      retVal = new spatial_area(x1,(y1+y2)/2,(x1+x2)/2,y2);
    else if (intPosition == 1)
      retVal = new spatial_area((x1+x2)/2,(y1+y2)/2,x2,y2);
    else if (intPosition == 2)
      retVal = new spatial_area(x1,y1,(x1+x2)/2,(y1+y2)/2);
    else if (intPosition == 3)
      retVal = new spatial_area((x1+x2)/2,y1,x2,(y1+y2)/2);
    else {
      throw new spatialIndexError("invalid subPosition");
    }

    return retVal;
  }

  public String getSubCellFromPoint(double x, double y) throws spatialIndexError {
    spatial_area subCellArea = getSubArea("0");
    // A point on a midline goes to the low-x or low-y quadrant.
    if ((x <= subCellArea.x2) && (y > subCellArea.y1)) {
      return "0";
    }
    else if ((x > subCellArea.x2) && (y <= subCellArea.y1)) {
      return "3";
    }
    else if (x > subCellArea.x2) return "1";
    else if (y <= subCellArea.y1) return "2";
    else {
      throw new spatialIndexError("internal error");
    }
  }

  /**
   * Returns the quadrant the whole area fits in, using the same midline rule as for points, or the
   * empty string when the area straddles a midline.
   */
  public String getSubCellFromArea(spatial_area anArea) throws spatialIndexError {
    spatial_area subCellArea = getSubArea("0");
    if ((anArea.x2 <= subCellArea.x2) && (anArea.y1 > subCellArea.y1)) {
      return "0";
    }
    else if ((anArea.x1 > subCellArea.x2) && (anArea.y2 <= subCellArea.y1)) {
      return "3";
    }
    else if ((anArea.x1 > subCellArea.x2) && (anArea.y1 > subCellArea.y1)) return "1";
    else if (anArea.y2 <= subCellArea.y1 && anArea.x2 <= subCellArea.x2) return "2";
    else return "";
  }

}
