// Stand-in for hec.map.WorldPt (outside library, not served): a point in world (map) coordinates, easting e and northing n.
package hec.map;

public class WorldPt {
    public double e;
    public double n;

    public WorldPt() {
        this(Double.NaN, Double.NaN);
    }

    public WorldPt(double e, double n) {
        this.e = e;
        this.n = n;
    }

    public WorldPt(WorldPt src) {
        this(src.e, src.n);
    }

    public boolean isValid() {
        return !Double.isNaN(e) && !Double.isNaN(n);
    }

    public boolean equals(WorldPt o) {
        return o != null && o.e == e && o.n == n;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorldPt && equals((WorldPt) o);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(e) * 31 + Double.hashCode(n);
    }

    @Override
    public String toString() {
        return e + ", " + n;
    }
}
