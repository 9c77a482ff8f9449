// Stand-in for hec.gfx2d.Margin (outside library, not served): page margins in inches.
package hec.gfx2d;

public class Margin {
    private final double left;
    private final double right;
    private final double top;
    private final double bottom;

    public Margin(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public double getLeftMargin() {
        return left;
    }

    public double getRightMargin() {
        return right;
    }

    public double getTopMargin() {
        return top;
    }

    public double getBottomMargin() {
        return bottom;
    }
}
