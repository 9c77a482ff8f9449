/*
 * Plain holder of an integer arraySize and five public double arrays that are not allocated here.
 */
package hms.model.basin.hydraulics;

public class OblaviaHydraulicProperties {
    public int arraySize;
    public double[] depth;
    public double[] area;
    public double[] wetPerimeter;
    public double[] topWidth;
    public double[] centroid;
}
