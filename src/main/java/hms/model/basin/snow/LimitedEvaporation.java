package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class LimitedEvaporation extends EvaporationMethod
{

    LimitedEvaporation(final EvaporationState parent)
    {
        super(parent);
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.snow.EvaporationMethod#computeFlux()
     */
    @Override
    public double computeFlux()
    {
        // 0.2617993877991494 is pi / 12
        double threshold = depthFactor * Math.sqrt(2.0 * computeDiffusivity() / 0.2617993877991494);
        double evaporation = threshold;
        double totalVaporPressure = Atmosphere.computeVaporPressure(state.getTemperature());
        // The threshold is always used as the evaporation depth here, with no soil moisture check;
        // dividing by 3600 turns an hourly rate into a rate per second.
        return (coefficient * (currentValue - totalVaporPressure) / evaporation) / 3600.0;
    }

}
