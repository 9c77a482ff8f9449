/*
 * Maps each hybrid snow parameter change callback to the GridHybridPanel2 loader for that
 * parameter; the new value passed in is ignored, and the loader rereads the model itself. Unlike
 * the other listeners in this package, the loaders are called directly on whatever thread delivers
 * the event, not queued with invokeLater.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.HybridSnowListener;
import hms.model.basin.snow.HybridSnowParameters;

/**
 * Reloads the matching row of a GridHybridPanel2 whenever one of the hybrid snow parameters
 * changes.
 */
class ConfigurableTable extends HybridSnowListener {

    final GridHybridPanel2 panel;

    /**
     * The parameters are passed to the superclass constructor, and the panel is kept so each
     * callback can reach its loader.
     */
    ConfigurableTable(GridHybridPanel2 panel, HybridSnowParameters parameters) {
        super(parameters);
        this.panel = panel;
    }

    @Override
    public void onRainThresholdTempChanged(ParameterValue rainThresholdTemp) {
        panel.loadRainThresh();
    }

    @Override
    public void onSnowThresholdTempChanged(ParameterValue snowThresholdTemp) {
        panel.loadSnowThresh();
    }

    @Override
    public void onBaseTemperatureChanged(ParameterValue baseTemperature) {
        panel.loadBaseTemp();
    }

    @Override
    public void onMeltFactorChanged(ParameterValue meltFactor) {
        panel.loadMeltFactor();
    }

    @Override
    public void onMaxNegativeMeltFactorChanged(ParameterValue maxNegativeMeltFactor) {
        panel.loadMaxNegMelt();
    }

    @Override
    public void onAtiDecayFactorChanged(ParameterValue atiDecayFactor) {
        panel.loadAtiDecay();
    }

    @Override
    public void onWindFunctionChanged(ParameterValue windFunction) {
        panel.loadWindFunction();
    }

    @Override
    public void onLiquidWaterCapacityChanged(ParameterValue liquidWaterCapacity) {
        // The liquid water capacity change reloads the row through loadLiquid.
        panel.loadLiquid();
    }
}
