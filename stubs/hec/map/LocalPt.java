// Stand-in for hec.map.LocalPt (outside library, not served): a point in screen (pixel) coordinates.
package hec.map;

public class LocalPt {
    public int x;
    public int y;

    public LocalPt() {
    }

    public LocalPt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalPt && ((LocalPt) o).x == x && ((LocalPt) o).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }
}
