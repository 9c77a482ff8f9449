// Stand-in for hec.heclib.grid.HRAP (outside library, not served): a point in HRAP grid coordinates.
package hec.heclib.grid;

public class HRAP {

    public float x;
    public float y;

    public HRAP() {
    }
}
