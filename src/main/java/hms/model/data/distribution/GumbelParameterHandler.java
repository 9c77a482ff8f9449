/*
 * Observer with no-op location and scale callbacks that GumbelDistributionData calls after
 * changes.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class GumbelParameterHandler extends DistributionObserver
{
    public void onLocationChanged(ParameterValue param)
    {
    }

    public void onScaleChanged(ParameterValue param)
    {
    }
}
