/*
 * Computes the heat flux from the surface-to-state temperature difference alone. It always uses
 * the full threshold and snowThermalConductivity, whatever the snow amount.
 */
package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class LimitedEvaporation extends HybridSnowMeltBase
{

    LimitedEvaporation(final SnowThermalModelBuilder parent)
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
        // 0.2617993877991494 is pi / 12
        double threshold = dampingDepthAdjustmentFactor * Math.sqrt(2.0 * getSnowDiffusivity() / 0.2617993877991494);
        double evaporation = threshold;
        double totalVaporPressure = Atmosphere.toKelvin(state.getTemperature());
        // With no dependence on swe or density, the result changes only with the two temperatures
        // and the diffusivity.
        return (snowThermalConductivity * (surfaceTemperatureK - totalVaporPressure) / evaporation) / 3600.0;
    }

}
