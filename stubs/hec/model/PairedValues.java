// Stand-in for hec.model.PairedValues (outside library, not served): a growing list of x-y pairs.
package hec.model;

import java.util.Arrays;

public class PairedValues {

    private double[] x = new double[0];
    private double[] y = new double[0];
    private int count;

    public PairedValues() {
    }

    public void addPair(double xValue, double yValue) {
        if (count == x.length) {
            x = Arrays.copyOf(x, Math.max(8, count * 2));
            y = Arrays.copyOf(y, x.length);
        }
        x[count] = xValue;
        y[count] = yValue;
        count++;
    }

    public double[] getXArray() {
        return Arrays.copyOf(x, count);
    }

    public double[] getYArray() {
        return Arrays.copyOf(y, count);
    }
}
