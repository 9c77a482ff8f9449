package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class ReducedEvaporation extends EvaporationMethod
{

    ReducedEvaporation(final EvaporationState parent)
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
        // Zero or negative density gives zero soil moisture and avoids dividing by zero.
        double soilMoisture = state.getDensity() <= 0.0 ? 0.0 : state.getMass() * 999.87 / state.getDensity();
        // 0.2617993877991494 is pi / 12
        double threshold = depthFactor * Math.sqrt(2.0 * computeDiffusivity() / 0.2617993877991494);
        final double evaporation;
        final double rate;
        if (soilMoisture >= threshold)
        {
            evaporation = threshold;
            rate = coefficient;
        }
        else
        {
            evaporation = computeEvaporation(soilMoisture, depthFactor, 0.2617993877991494);
            rate = computeRate(soilMoisture, depthFactor, 0.2617993877991494);
        }
        double vaporPressure = Atmosphere.computeVaporPressure(state.getTemperature());

        // Same branch as the constant-flux method, but without the term for the change over time.
        return (rate * (currentValue - vaporPressure) / evaporation / 3600.0);
    }
}
