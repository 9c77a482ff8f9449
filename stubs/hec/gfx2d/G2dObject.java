// Stand-in for hec.gfx2d.G2dObject (outside library, not served): something a viewport can draw as one or more curves of x/y values.
package hec.gfx2d;

public abstract class G2dObject {
    protected String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getXAxisName();

    public abstract String getYAxisName();

    public abstract int getCurveCount();

    public abstract double[] getXValues();

    public abstract double[] getYValues(int curve);

    /** True when the x values are times (minutes, as HecTime counts them). */
    public boolean isTimeSeries() {
        return false;
    }

    /** The unit system of the values; 0 when not known. */
    public int getUnitSystem() {
        return 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
