package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * Subclasses can receive notification of changes to Uniform Distributions.
 * @see UniformDistributionData
 */
public class UniformDistributionListener extends DistributionObserver
{
    /**
     * Both methods do nothing by default, so subclasses override only the events they need.
     */
    public void onLowerLimitChanged(ParameterValue pChanged){}
    public void onUpperLimitChanged(ParameterValue pChanged){}
}
