package hms.model.montecarlo;

import hms.model.basin.BasinModel2;

/**
 * Told by a Monte Carlo simulation when its basin is ready and when each realization is done.
 */
public interface OblaviaShape
{
    void onBasinReady(BasinModel2 basin);

    void onSimulationComplete(String runName, MonteCarloSimulation simulation);

    void collectResults(BasinModel2 basin, String runName);
}
