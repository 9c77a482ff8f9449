/*
 * Plain holder of one channel's values: each HecDouble field starts as a new HecDouble, while
 * shape starts null and numberSteps 0 until assigned.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.model.basin.ChannelShape;

public class ChannelState {

    public HecDouble length = new HecDouble();
    public HecDouble slope = new HecDouble();
    public HecDouble manningsN = new HecDouble();
    public ChannelShape shape;
    public HecDouble width = new HecDouble();
    public HecDouble sideSlope = new HecDouble();
    public HecDouble area = new HecDouble();
    public int numberSteps;

}
