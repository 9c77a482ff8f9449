// Stand-in for hec.geometry.Scale (outside library, not served): a pair of axes (x, y) that curves are drawn against; named "<y> vs <x>".
package hec.geometry;

public class Scale {
    private final Axis[] axes;

    public Scale(Axis x, Axis y) {
        axes = new Axis[] {x, y};
    }

    public String getName() {
        return axes[1].getName() + " vs " + axes[0].getName();
    }

    /** 0 for the x axis, 1 for the y axis. */
    public Axis getAxis(int i) {
        return axes[i];
    }
}
