// Stand-in for hec.map.transform.XYCoordinateInfo (outside library, not served): plain x/y (unprojected) coordinates.
package hec.map.transform;

public class XYCoordinateInfo extends CoordinateInfo {
}
