// Stand-in for hec.geometry.LocalPt (outside library, not served): a point in component (pixel) coordinates.
package hec.geometry;

public class LocalPt {
    public int x;
    public int y;

    public LocalPt(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
