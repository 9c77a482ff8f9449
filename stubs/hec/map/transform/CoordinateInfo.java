// Stand-in for hec.map.transform.CoordinateInfo (outside library, not served): the coordinate system of a map workspace (its length units).
package hec.map.transform;

public class CoordinateInfo {
    private String units;

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
