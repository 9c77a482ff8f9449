/*
 * Computes a heat flux as two terms added and divided by 3600. One term uses the change in surface
 * temperature since the previous step, and the other uses the difference between the surface
 * temperature and the state temperature in Kelvin.
 */
package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class ConstantFluxEvaporation extends HybridSnowMeltBase
{

    ConstantFluxEvaporation(final SnowThermalModelBuilder parent)
    {
        super(parent);
    }

    /*
     * (non-Javadoc)
     * @see hms.model.basin.snow.HybridSnowMeltBase#computeHeatFlux()
     */
    @Override
    public double computeHeatFlux()
    {
        // Zero or negative density gives 0 rather than dividing by zero.
        final double soilMoisture = state.getDensity() <= 0.0 ? 0.0 : state.getSwe() * 999.87 / state.getDensity();
        final double vaporPressure = Atmosphere.toKelvin(state.getTemperature());
        // 0.2617993877991494 is pi / 12
        final double threshold = dampingDepthAdjustmentFactor * Math.sqrt(2.0 * getSnowDiffusivity() / 0.2617993877991494);
        final double evaporation;
        final double rate;
        // At or above the threshold, the threshold and snowThermalConductivity are used. Below it,
        // both values come from helpers given soilMoisture.
        if (soilMoisture >= threshold)
        {
            evaporation = threshold;
            rate = snowThermalConductivity;
        }
        else
        {
            evaporation = computeSnowFlux(soilMoisture, dampingDepthAdjustmentFactor, 0.2617993877991494);
            rate = computeEffectiveDiffusivity(soilMoisture, dampingDepthAdjustmentFactor, 0.2617993877991494);
        }
        // In the upper branch, evaporation divided by dampingDepthAdjustmentFactor is just sqrt(2
        // * diffusivity / (pi/12)).
        return (rate / (evaporation / dampingDepthAdjustmentFactor) * (surfaceTemperatureK - lag1SurfaceTemperatureK) / (0.2617993877991494 * dtHr)
                + rate * (surfaceTemperatureK - vaporPressure) / evaporation) / 3600.0;
    }
}
