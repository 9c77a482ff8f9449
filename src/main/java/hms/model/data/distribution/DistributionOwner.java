package hms.model.data.distribution;

import hms.model.Parameter;

/**
 * Lets a ProbabilityDistribution communicate with the object that owns it.
 */
public interface DistributionOwner
{
    /**
     * Notify the owner that the state of the ProbabilityDistribution
     * instance has changed.
     */
    void update();

    /**
     * @return The parameter the ProbabilityDistribution is related to.
     */
    Parameter<?> getDataContainer();

    /**
     * @return The name of the ProbabilityDistribution instance.
     */
    String getName();
}
