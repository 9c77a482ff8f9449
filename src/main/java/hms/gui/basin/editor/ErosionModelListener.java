/*
 * Relays change notices from a Krone–Partheniades erosion model to an ErosionPanel. Each
 * single-parameter callback refreshes only its own row: shear threshold maps to the erosion
 * threshold row, and the mass erosion callbacks map to the two wasting rows.
 */
package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.CohesiveListener;
import hms.model.basin.sediment.KronePartheniadesPotential;

class ErosionModelListener extends CohesiveListener {
    final ErosionPanel erosionPanel;

    ErosionModelListener(final ErosionPanel erosionPanel, final KronePartheniadesPotential erosionModel) {
        super(erosionModel);
        this.erosionPanel = erosionPanel;
    }

    @Override
    public void onShearThresholdChanged(ParameterValue threshold) {
        erosionPanel.refreshErosionThreshold();
    }

    @Override
    public void onErosionRateChanged(ParameterValue rate) {
        erosionPanel.refreshErosionRate();
    }

    @Override
    public void onMassErosionThresholdChanged(ParameterValue threshold) {
        erosionPanel.refreshWastingThreshold();
    }

    @Override
    public void onMassErosionRateChanged(ParameterValue rate) {
        erosionPanel.refreshWastingRate();
    }

    /**
     * A general update names no parameter, so all four rows are reloaded from the model.
     */
    @Override
    public void onUpdate() {
        erosionPanel.refreshErosionThreshold();
        erosionPanel.refreshErosionRate();
        erosionPanel.refreshWastingThreshold();
        erosionPanel.refreshWastingRate();
    }
}
