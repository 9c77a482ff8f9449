package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * Subclasses can receive notification of changes to Weibull Distributions.
 * @see WeibullDistributionData
 */
public class WeibullDistributionListener extends DistributionObserver
{
    /**
     * Both methods do nothing by default.
     */
    public void onShapeChanged(ParameterValue pShape){}
    public void onScaleChanged(ParameterValue pScale){}
}
