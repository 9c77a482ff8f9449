/*
 * Observer with no-op shape and scale callbacks that GammaDistributionData calls after changes.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class GammaParameterHandler extends DistributionObserver
{
    public void onShapeChanged(ParameterValue param)
    {
    }

    public void onScaleChanged(ParameterValue param)
    {
    }
}
