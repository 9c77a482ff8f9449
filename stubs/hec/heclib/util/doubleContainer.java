// Stand-in for hec.heclib.util.doubleContainer (outside library, not served): a mutable holder of one double, used as an out-parameter.
package hec.heclib.util;

public class doubleContainer {

    public double value;

    public doubleContainer() {
    }

    public doubleContainer(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
