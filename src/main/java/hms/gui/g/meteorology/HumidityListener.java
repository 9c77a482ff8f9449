package hms.gui.g.meteorology;

import hms.ParameterValue;
import hms.model.met.gage.PrecipIndexHumidityListener;
import hms.model.met.gage.PrecipIndexHumidityMethod;

/**
 * Passes threshold, wet-humidity and dry-humidity change callbacks from a precipitation-index
 * humidity method to the matching ThresholdHumidityPanel update. It ignores the passed value and
 * lets the panel re-read the model, so each field shows the model's current text.
 */
class HumidityListener extends PrecipIndexHumidityListener {

    final ThresholdHumidityPanel panel;

    HumidityListener(ThresholdHumidityPanel panel, PrecipIndexHumidityMethod model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onThresholdChanged(ParameterValue thresholdValue) {
        panel.updateThreshold();
    }

    @Override
    public void onWetHumidityChanged(ParameterValue wetHumidityValue) {
        panel.updateWetHumidity();
    }

    @Override
    public void onDryHumidityChanged(ParameterValue dryHumidityValue) {
        panel.updateDryHumidity();
    }

}
