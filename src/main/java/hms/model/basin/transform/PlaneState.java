/*
 * Plain holder of one plane's values; HecDouble fields start as new objects and numberSteps as 0.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

public class PlaneState {

    public HecDouble length = new HecDouble();
    public HecDouble slope = new HecDouble();
    public HecDouble manningsN = new HecDouble();
    public HecDouble width = new HecDouble();
    public int numberSteps;

}
