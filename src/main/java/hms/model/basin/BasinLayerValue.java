/*
 * Holds three public, mutable doubles named lower, upper and mid.
 */
package hms.model.basin;

public class BasinLayerValue
{
    public double lower;
    public double upper;
    public double mid;
}
