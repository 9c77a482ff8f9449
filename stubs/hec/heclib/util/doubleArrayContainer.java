// Stand-in for hec.heclib.util.doubleArrayContainer (outside library, not served): a mutable holder of a double array and its length, used as an out-parameter.
package hec.heclib.util;

import java.util.Arrays;

public class doubleArrayContainer {

    public double[] array;
    public int length;

    public doubleArrayContainer() {
    }

    /** Makes a new array of n zeros. */
    public void setSize(int n) {
        array = new double[Math.max(n, 0)];
        length = array.length;
    }

    /** Changes the length to n, keeping the values that fit. */
    public void resize(int n) {
        array = array == null ? new double[Math.max(n, 0)] : Arrays.copyOf(array, Math.max(n, 0));
        length = array.length;
    }

    public void set(int i, double v) {
        if (array == null || i >= array.length) {
            resize(i + 1);
        }
        array[i] = v;
    }

    /** True when the container holds values. */
    public boolean isValidValue() {
        return array != null && length > 0;
    }
}
