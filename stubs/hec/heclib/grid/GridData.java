// Stand-in for hec.heclib.grid.GridData (outside library, not served): the cell values of a DSS grid record (rows from the lower-left cell) with its header.
package hec.heclib.grid;

import java.io.Serializable;

public class GridData implements Serializable {

    private static final long serialVersionUID = 1L;

    private float[] data;
    private GridInfo info;

    public GridData() {
    }

    public GridData(float[] data, GridInfo info) {
        this.data = data;
        this.info = info;
    }

    public float[] getData() {
        return data;
    }

    void set(float[] data, GridInfo info) {
        this.data = data;
        this.info = info;
    }
}
