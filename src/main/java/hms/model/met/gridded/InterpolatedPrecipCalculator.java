/*
 * Computes gridded precipitation for the interpolated method from the controller's interpolated
 * grid. getCachedGrid hands out the controller's current snapshot. getDepth has each subbasin's
 * gridded delegate compute area statistics against this component, and returns -1 when
 * validateEnvironment is nonzero.
 */
package hms.model.met.gridded;

import hms.model.TimeStep;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

import java.util.List;

class InterpolatedPrecipCalculator
        extends GriddedPrecipComponent
{
    final InterpolatedPrecipController owner;

    public InterpolatedPrecipCalculator(InterpolatedPrecipController parent, MetModel model)
    {
        super(model);
        owner = parent;
    }

    @Override
    public TimeStamp getCachedGrid()
    {
        return owner.getInterpolatedData();
    }

    @Override
    public int getDepth(List<SubbasinMet> subbasins, TimeStep time)
    {
        // Each subbasin's precipitation must be a SwitchableMetGage whose delegate is a
        // GriddedPrecipitation, or the casts throw.
        for (SubbasinMet sub : subbasins)
            ((GriddedPrecipitation) ((SwitchableMetGage) sub
                    .getPrecipitation())
                    .getDelegate())
                    .computeAreaStats(this, time);
        if(validateEnvironment() != 0)
            return -1;
        return 0;
    }
}
