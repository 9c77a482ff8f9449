package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class ConstantFluxEvaporation extends EvaporationMethod
{

    ConstantFluxEvaporation(final EvaporationState parent)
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
        final double soilMoisture = state.getDensity() <= 0.0 ? 0.0 : state.getMass() * 999.87 / state.getDensity();
        final double vaporPressure = Atmosphere.computeVaporPressure(state.getTemperature());
        // 0.2617993877991494 is pi / 12
        final double threshold = depthFactor * Math.sqrt(2.0 * diffusivity / 0.2617993877991494);
        final double evaporation;
        final double rate;
        // At or above the threshold, the threshold and the plain coefficient are used; below it,
        // both are computed from the moisture.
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
        // The first term adds the change from previousValue to currentValue over the time step;
        // the sum is divided by 3600, which turns an hourly rate into a rate per second.
        return (rate / (evaporation / depthFactor) * (currentValue - previousValue) / (0.2617993877991494 * timeStep)
                + rate * (currentValue - vaporPressure) / evaporation) / 3600.0;
    }
}
