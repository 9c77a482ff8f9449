/*
 * Observer with no-op location, scale and shape callbacks that GevDistribution calls after
 * changes.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class GevParameterHandler extends DistributionObserver
{
    public void onLocationChanged(ParameterValue param)
    {
    }

    public void onScaleChanged(ParameterValue param)
    {
    }

    public void onShapeChanged(ParameterValue param)
    {
    }
}
