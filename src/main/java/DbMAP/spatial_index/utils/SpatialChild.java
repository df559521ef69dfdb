package DbMAP.spatial_index.utils;

public class SpatialChild {
  // Area occupied by this child and its id
  public spatial_area usedArea;
  public String ID;

  public SpatialChild(String anID, spatial_area anArea) {
    // The area is copied, so later changes to the argument don't move this child.
    ID = anID; usedArea = new spatial_area(anArea.x1,anArea.y1,anArea.x2,anArea.y2);
  }

}
