/*
 * Settings holder filled through setters and read field by field by OblaviaCalculator in the same
 * package. That method copies each value onto the runner input, several of them under two or more
 * names.
 */
package oblavia.model.profile;

/**
 * ProfileParameters holds the oblavia parameters passed
 * to the capacity computation.
 */
public class ProfileParameters {

    /**
     * Copied to the input's inletType, oblaviaType and shapeType.
     */
    protected int inletType;

    protected int outletType;

    protected int barrelCount;

    protected int wingCount;

    protected double diameter;

    /**
     * Read only as the input's span.
     */
    protected double length;

    /**
     * Copied to both the input's length and its radius.
     */
    protected double slope;

    /**
     * Feeds the input's upInput.
     */
    protected double rise;

    protected double invert;

    protected double cover;

    protected double thickness;

    protected double area;

    protected double perimeter;

    protected double roughness;

    protected double velocity;

    protected int gateCount;

    /**
     * Copied to the input's flow, tolerance and slope.
     */
    protected double flow;

    protected int laneCount;

    public void setInletType(int v) { inletType = v; }

    public void setOutletType(int v) { outletType = v; }

    public void setBarrelCount(int v) { barrelCount = v; }

    public void setWingCount(int v) { wingCount = v; }

    public void setDiameter(double v) { diameter = v; }

    public void setLength(double v) { length = v; }

    public void setSlope(double v) { slope = v; }

    public void setRise(double v) { rise = v; }

    public void setInvert(double v) { invert = v; }

    public void setCover(double v) { cover = v; }

    public void setThickness(double v) { thickness = v; }

    public void setArea(double v) { area = v; }

    public void setPerimeter(double v) { perimeter = v; }

    public void setRoughness(double v) { roughness = v; }

    public void setVelocity(double v) { velocity = v; }

    public void setGateCount(int v) { gateCount = v; }

    public void setFlow(double v) { flow = v; }

    public void setLaneCount(int v) { laneCount = v; }
}
