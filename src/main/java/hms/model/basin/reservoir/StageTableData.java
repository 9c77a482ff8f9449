/*
 * Each setter stores its own copy of the given array, or null, so later edits to the caller's
 * array do not reach the table; the getters hand back the held array itself, so a caller that
 * edits it changes this table.
 */
package hms.model.basin.reservoir;

/**
 * Holds copies of the arrays of a reservoir stage table.
 */
class StageTableData {

    // elevation, storage, outflow and area arrays, created as needed
    private double[] elevations;
    private double[] storages;
    private double[] outflows;
    private double[] areas;

    StageTableData() {
        this.elevations = null;
        this.storages = null;
        this.outflows = null;
        this.areas = null;
    }

    /**
     * Copies each column through the setters, so the new table shares no arrays with the source; a
     * null column stays null and an empty one becomes a new empty array. The source must not be
     * null.
     */
    StageTableData(StageTableData other) {
        setElevations(other.getElevations());
        setStorages(other.getStorages());
        setOutflows(other.getOutflows());
        setAreas(other.getAreas());
    }

    double[] getElevations() {
        return this.elevations;
    }

    double[] getStorages() {
        return this.storages;
    }

    double[] getOutflows() {
        return this.outflows;
    }

    double[] getAreas() {
        return this.areas;
    }

    /**
     * Same copy rule in all four setters: null clears the column, otherwise a new array of equal
     * length is filled by System.arraycopy.
     */
    void setElevations(double[] elevations) {
        if (elevations == null) {
            this.elevations = null;
        } else {
            int len = elevations.length;
            this.elevations = new double[len];
            System.arraycopy(elevations, 0, this.elevations, 0, len);
        }
    }

    void setStorages(double[] storages) {
        if (storages == null) {
            this.storages = null;
        } else {
            int len = storages.length;
            this.storages = new double[len];
            System.arraycopy(storages, 0, this.storages, 0, len);
        }
    }

    void setOutflows(double[] outflows) {
        if (outflows == null) {
            this.outflows = null;
        } else {
            int len = outflows.length;
            this.outflows = new double[len];
            System.arraycopy(outflows, 0, this.outflows, 0, len);
        }
    }

    void setAreas(double[] areas) {
        if (areas == null) {
            this.areas = null;
        } else {
            int len = areas.length;
            this.areas = new double[len];
            System.arraycopy(areas, 0, this.areas, 0, len);
        }
    }
}
