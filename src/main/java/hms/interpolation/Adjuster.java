/*
 * Holds the locations and optional grid data shared by every adjustment strategy, which transforms
 * gage values before interpolation and interpolated values after it. The gage set can be replaced;
 * setGages stores it and then calls rebuild so subclasses can recompute anything derived from gage
 * locations.
 */
package hms.interpolation;

import hms.grid.GridDefinition;

/**
 * The base class for value adjustment mechanisms such as bias and lapse rate adjustments
 *
 * @see BiasAdjuster
 * @see LapseAdjuster
 */
public abstract class Adjuster
{
    private GageSet gages;
    private final InterpolationPoints points;
    protected final GridDefinition grid;
    protected final float[] data;
    protected final float factor;

    Adjuster(AdjusterBuilder builder)
    {
        gages = builder.gages;
        points = builder.points;
        grid = builder.grid;
        data = builder.data;
        factor = builder.factor;
    }

    public static AdjusterBuilder builder()
    {
        return new AdjusterBuilder();
    }

    abstract float[] adjustGages(float[] inputGageData);
    abstract float[] adjustPoints(float[] inputPointData);
    abstract void rebuild();

    InterpolationPoints getPoints()
    {
        return points;
    }

    void setGages(final GageSet gages)
    {
        // Assigned before rebuild() because subclasses read the new set through getGages().
        this.gages = gages;
        rebuild();
    }

    GageSet getGages()
    {
        return gages;
    }
}
