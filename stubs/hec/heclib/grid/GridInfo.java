// Stand-in for hec.heclib.grid.GridInfo (outside library, not served): the header of a DSS grid record: cell layout (lower-left cell index, cell counts, cell size), data units and type, grid times and value statistics.
package hec.heclib.grid;

import hec.heclib.util.HecTime;
import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Grid record header holding the lower-left cell, cell counts and size, units, data type, time
 * texts and a maximum value. computeStatistics keeps the largest value above -3.0E38 that is not
 * NaN, or -Float.MAX_VALUE when no value qualifies. equals compares layout, units, type, times and
 * spatial-reference text, but not the maximum. hashCode uses only layout, units and type.
 */
public class GridInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int NAD83 = 2;

    protected int lowerLeftCellX;
    protected int lowerLeftCellY;
    protected int numberOfCellsX;
    protected int numberOfCellsY;
    protected float cellSize;
    protected String dataUnits = "";
    protected int dataType;
    protected String startTime = "";
    protected String endTime = "";
    protected float maxValue = -Float.MAX_VALUE;

    public GridInfo() {
    }

    public GridInfo(GridInfo other) {
        lowerLeftCellX = other.lowerLeftCellX;
        lowerLeftCellY = other.lowerLeftCellY;
        numberOfCellsX = other.numberOfCellsX;
        numberOfCellsY = other.numberOfCellsY;
        cellSize = other.cellSize;
        dataUnits = other.dataUnits;
        dataType = other.dataType;
        startTime = other.startTime;
        endTime = other.endTime;
        maxValue = other.maxValue;
    }

    /** A copy of the same kind (Albers, specified ...). */
    public GridInfo copy() {
        return new GridInfo(this);
    }

    public static int getNad83() {
        return NAD83;
    }

    public void setCellInfo(int lowerLeftX, int lowerLeftY, int cellsX, int cellsY, float size) {
        lowerLeftCellX = lowerLeftX;
        lowerLeftCellY = lowerLeftY;
        numberOfCellsX = cellsX;
        numberOfCellsY = cellsY;
        cellSize = size;
    }

    public int getLowerLeftCellX() {
        return lowerLeftCellX;
    }

    public int getLowerLeftCellY() {
        return lowerLeftCellY;
    }

    public int getNumberOfCellsX() {
        return numberOfCellsX;
    }

    public int getNumberOfCellsY() {
        return numberOfCellsY;
    }

    public float getCellSize() {
        return cellSize;
    }

    public String getDataUnits() {
        return dataUnits;
    }

    public void setDataUnits(String units) {
        dataUnits = units == null ? "" : units;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int type) {
        dataType = type;
    }

    /** Start of the grid's time span as "01Jan2000, 01:00". */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setGridTimes(HecTime start, HecTime end) {
        startTime = start == null ? "" : start.dateAndTime();
        endTime = end == null ? "" : end.dateAndTime();
    }

    /** Sets the times from instants, read as UTC. */
    public void setGridTimes(Date start, Date end) {
        setGridTimes(start == null ? null : new HecTime(start, 0), end == null ? null : new HecTime(end, 0));
    }

    public float getMaxValue() {
        return maxValue;
    }

    /** Records the largest defined value of a grid. */
    void computeStatistics(float[] data) {
        maxValue = -Float.MAX_VALUE;
        for (float v : data == null ? new float[0] : data) {
            if (v > -3.0E38f && !Float.isNaN(v) && (maxValue == -Float.MAX_VALUE || v > maxValue)) {
                maxValue = v;
            }
        }
    }

    /** Text naming the grid's coordinate system; blank for a plain grid. */
    public String getSpatialReferenceSystem() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        GridInfo g = (GridInfo) o;
        return lowerLeftCellX == g.lowerLeftCellX && lowerLeftCellY == g.lowerLeftCellY
                && numberOfCellsX == g.numberOfCellsX && numberOfCellsY == g.numberOfCellsY
                && Float.compare(cellSize, g.cellSize) == 0 && Objects.equals(dataUnits, g.dataUnits)
                && dataType == g.dataType && Objects.equals(startTime, g.startTime) && Objects.equals(endTime, g.endTime)
                && Objects.equals(getSpatialReferenceSystem(), g.getSpatialReferenceSystem());
    }

    @Override
    public int hashCode() {
        return Objects.hash(lowerLeftCellX, lowerLeftCellY, numberOfCellsX, numberOfCellsY, cellSize, dataUnits, dataType);
    }
}
