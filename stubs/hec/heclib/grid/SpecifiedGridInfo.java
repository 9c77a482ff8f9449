// Stand-in for hec.heclib.grid.SpecifiedGridInfo (outside library, not served): a grid header whose coordinate system is given as text (name and definition) with the grid origin in cells.
package hec.heclib.grid;

public class SpecifiedGridInfo extends GridInfo {

    private static final long serialVersionUID = 1L;

    private String name = "";
    private String srs = "";
    private float xCoordOfGridCellZero;
    private float yCoordOfGridCellZero;

    public SpecifiedGridInfo() {
    }

    public SpecifiedGridInfo(SpecifiedGridInfo other) {
        super(other);
        name = other.name;
        srs = other.srs;
        xCoordOfGridCellZero = other.xCoordOfGridCellZero;
        yCoordOfGridCellZero = other.yCoordOfGridCellZero;
    }

    @Override
    public GridInfo copy() {
        return new SpecifiedGridInfo(this);
    }

    public void setSpatialReference(String name, String srs, float xCellZero, float yCellZero) {
        this.name = name == null ? "" : name;
        this.srs = srs == null ? "" : srs;
        xCoordOfGridCellZero = xCellZero;
        yCoordOfGridCellZero = yCellZero;
    }

    @Override
    public String getSpatialReferenceSystem() {
        return srs;
    }
}
