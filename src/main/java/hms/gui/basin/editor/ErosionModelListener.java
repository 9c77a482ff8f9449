package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.ErosionParameterListener;
import hms.model.basin.sediment.KronePartheniadesPotential;

/**
 * Passes model parameter changes to the matching refresh method. The passed value is ignored, and
 * each refresh reads the model again.
 */
class ErosionModelListener extends ErosionParameterListener {
    final ErosionPanel erosionPanel;

    ErosionModelListener(final ErosionPanel erosionPanel, final KronePartheniadesPotential erosionModel) {
        super(erosionModel);
        this.erosionPanel = erosionPanel;
    }

    @Override
    public void onErosionThresholdChanged(ParameterValue threshold) {
        erosionPanel.refreshErosionThreshold();
    }

    @Override
    public void onErosionRateChanged(ParameterValue rate) {
        erosionPanel.refreshErosionRate();
    }

    @Override
    public void onWastingThresholdChanged(ParameterValue threshold) {
        erosionPanel.refreshWastingThreshold();
    }

    @Override
    public void onWastingRateChanged(ParameterValue rate) {
        erosionPanel.refreshWastingRate();
    }

    /**
     * Re-reads all four values, for changes that are not tied to a single parameter.
     */
    @Override
    public void refreshAll() {
        erosionPanel.refreshErosionThreshold();
        erosionPanel.refreshErosionRate();
        erosionPanel.refreshWastingThreshold();
        erosionPanel.refreshWastingRate();
    }
}
