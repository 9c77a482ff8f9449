/*
 * Chooses and constructs an Adjuster subclass from the configured AdjustmentType. NONE returns a
 * NoAdjuster without any checks, while BIAS and LAPSE first pass validate(), which requires a
 * grid, grid data and gages and checks them against each other and against the interpolation
 * points. Any other type is refused with an IllegalStateException.
 */
package hms.interpolation;

import hms.grid.GridDefinition;
import hms.model.met.interpolation.MetInterpolation;

public class AdjusterBuilder
{
    GageSet gages;
    InterpolationPoints points;
    private AdjustmentType type = AdjustmentType.NONE;
    GridDefinition grid;
    float[] data;
    /**
     * NaN marks a factor that was never set; validate() rejects it only for LAPSE.
     */
    float factor = Float.NaN;

    public AdjusterBuilder setGages(final GageSet gages)
    {
        this.gages = gages;
        return this;
    }

    public AdjusterBuilder setPoints(final InterpolationPoints points)
    {
        this.points = points;
        return this;
    }

    public AdjusterBuilder setGrid(final GridDefinition grid)
    {
        this.grid = grid;
        return this;
    }

    public AdjusterBuilder setData(final float[] data)
    {
        this.data = data;
        return this;
    }

    public AdjusterBuilder setType(final AdjustmentType type)
    {
        this.type = type;
        return this;
    }

    public AdjusterBuilder setFactor(final float factor)
    {
        this.factor = factor;
        return this;
    }

    public Adjuster build()
    {
        // NONE returns before validate(), so a NoAdjuster may carry null grid, data, gages or
        // points.
        if (type.equals(AdjustmentType.NONE))
        {
            return new NoAdjuster(this);
        }
        else if (!type.equals(AdjustmentType.BIAS) && !type.equals(AdjustmentType.LAPSE))
        {
            throw new IllegalStateException("Only None, Bias, and Lapse adjuster supported currently");
        }
        else
        {
            validate();
            return type.equals(AdjustmentType.LAPSE) ? new LapseAdjuster(this) : new BiasAdjuster(this);
        }
    }

    private void validate()
    {
        if (grid == null)
        {
            throw new IllegalStateException("Grid definition must be provided");
        }
        if (data == null)
        {
            throw new IllegalStateException("Data must be provided");
        }
        if (gages == null)
        {
            throw new IllegalStateException("Gage points must be provided");
        }
        // Grid data holds one value per cell, so a grid of 10 columns by 20 rows needs exactly 200
        // values.
        if ((grid.getColumns() * grid.getRows()) != data.length)
        {
            throw new IllegalStateException("Grid definition inconsistent with data size");
        }
        // The coverage rule for the grid envelope is delegated to MetInterpolation.coversPoints,
        // which also receives the type.
        if (!MetInterpolation.coversPoints(grid.getEnvelope(), points, gages, type))
        {
            throw new IllegalStateException("Grid definition does not cover all interpolation points");
        }
        if (type.equals(AdjustmentType.LAPSE) && Float.isNaN(factor))
        {
            throw new IllegalStateException("Lapse rate must be provided");
        }
        // The loop runs for every type but only throws for LAPSE, since the lapse adjuster
        // subtracts elevation times factor from each gage and a NaN elevation would give a NaN
        // gage value.
        for (int i = 0; i < gages.size(); i++)
        {
            if (type.equals(AdjustmentType.LAPSE) && Float.isNaN(gages.getElevation(i)))
            {
                throw new IllegalStateException("All gages need elevation data when using lapse rate adjustment");
            }
        }
        // Bias adjustment divides each gage value by the grid cell at its location, so every gage
        // must fall inside the grid.
        if (type.equals(AdjustmentType.BIAS))
        {
            for (int i = 0; i < gages.size(); i++)
            {
                if (!grid.contains(gages.getLocation(i)))
                {
                    throw new IllegalStateException("Bias grid does not contain gage location: "
                        + gages.getLocation(i));
                }
            }
        }
    }
}
