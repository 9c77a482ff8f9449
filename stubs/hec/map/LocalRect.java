// Stand-in for hec.map.LocalRect (outside library, not served): a rectangle in screen (pixel) coordinates, edges l, t, r, b.
package hec.map;

/**
 * Holds four pixel edges; isValid needs r > l and b > t strictly, while contains and intersects
 * count the edges themselves as inside.
 */
public class LocalRect {
    public int l;
    public int t;
    public int r;
    public int b;

    public LocalRect() {
    }

    public LocalRect(int l, int t, int r, int b) {
        init(l, t, r, b);
    }

    public LocalRect(LocalRect src) {
        this(src.l, src.t, src.r, src.b);
    }

    public void init(int l, int t, int r, int b) {
        this.l = l;
        this.t = t;
        this.r = r;
        this.b = b;
    }

    /** Swaps edges so that l <= r and t <= b. */
    public void justify() {
        if (l > r) {
            int x = l;
            l = r;
            r = x;
        }
        if (t > b) {
            int y = t;
            t = b;
            b = y;
        }
    }

    public boolean isValid() {
        return r > l && b > t;
    }

    public int width() {
        return r - l;
    }

    public int height() {
        return b - t;
    }

    public boolean contains(int x, int y) {
        return x >= l && x <= r && y >= t && y <= b;
    }

    public boolean intersects(LocalRect o) {
        return o.l <= r && o.r >= l && o.t <= b && o.b >= t;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalRect && ((LocalRect) o).l == l && ((LocalRect) o).t == t && ((LocalRect) o).r == r
                && ((LocalRect) o).b == b;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(l, t, r, b);
    }
}
