// Stand-in for hec.map.WorldRect (outside library, not served): a rectangle in world coordinates, bounds w, n, e, s; NaN bounds mean empty.
package hec.map;

public class WorldRect {
    public double w;
    public double n;
    public double e;
    public double s;

    public WorldRect() {
        this(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public WorldRect(double w, double n, double e, double s) {
        init(w, n, e, s);
    }

    public WorldRect(WorldRect src) {
        copy(src);
    }

    /** The rectangle spanning two corner points. */
    public WorldRect(WorldPt a, WorldPt b) {
        this();
        grow(a);
        grow(b);
    }

    public void init(double w, double n, double e, double s) {
        this.w = w;
        this.n = n;
        this.e = e;
        this.s = s;
    }

    /** A zero-size rectangle at the point. */
    public void init(WorldPt pt) {
        init(pt.e, pt.n, pt.e, pt.n);
    }

    public void copy(WorldRect src) {
        init(src.w, src.n, src.e, src.s);
    }

    public boolean isValid() {
        return !Double.isNaN(w) && !Double.isNaN(n) && !Double.isNaN(e) && !Double.isNaN(s) && e >= w && n >= s;
    }

    /** Extends the rectangle to take in the point; an empty rectangle becomes the point. */
    public void grow(WorldPt pt) {
        if (!isValid()) {
            init(pt);
            return;
        }
        w = Math.min(w, pt.e);
        e = Math.max(e, pt.e);
        s = Math.min(s, pt.n);
        n = Math.max(n, pt.n);
    }

    public double width() {
        return e - w;
    }

    public double height() {
        return n - s;
    }

    public double area() {
        return isValid() ? width() * height() : 0.0;
    }

    /** The same rectangle as x = w, y = s, width, height. */
    public java.awt.geom.Rectangle2D getRectangle2D() {
        return new java.awt.geom.Rectangle2D.Double(w, s, width(), height());
    }

    public WorldPt getCenterPoint() {
        return new WorldPt((w + e) / 2.0, (n + s) / 2.0);
    }

    public boolean contains(WorldPt pt) {
        return isValid() && pt.e >= w && pt.e <= e && pt.n >= s && pt.n <= n;
    }

    public boolean contains(WorldRect r) {
        return isValid() && r.isValid() && r.w >= w && r.e <= e && r.s >= s && r.n <= n;
    }

    public boolean intersects(WorldRect r) {
        return isValid() && r.isValid() && r.w <= e && r.e >= w && r.s <= n && r.n >= s;
    }

    /** The common part, or an empty rectangle when they do not meet. */
    public WorldRect getIntersection(WorldRect r) {
        if (!intersects(r)) {
            return new WorldRect();
        }
        return new WorldRect(Math.max(w, r.w), Math.min(n, r.n), Math.min(e, r.e), Math.max(s, r.s));
    }

    public boolean equals(WorldRect r) {
        return r != null && r.w == w && r.n == n && r.e == e && r.s == s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorldRect && equals((WorldRect) o);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(w, n, e, s);
    }

    @Override
    public String toString() {
        return w + ", " + n + ", " + e + ", " + s;
    }
}
