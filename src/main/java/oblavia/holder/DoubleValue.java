/*
 * Mutable double box; buildArc reports its profile's top height through one.
 */
package oblavia.holder;

public class DoubleValue {
    private double value;
    public DoubleValue(double v) { value = v; }
    public void setValue(double v) { value = v; }
    public double getValue() { return value; }
}
