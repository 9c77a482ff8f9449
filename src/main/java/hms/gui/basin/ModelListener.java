package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Rebuilds the grade curve choices of the debris flow panel when a diameter-percent table is
 * added, removed or renamed in the project's paired data; other paired data types are ignored.
 */
class ModelListener extends PairedDataListener {
    private BasinLossPanel panel;

    ModelListener(BasinLossPanel panel, PairedDataContainer2 store) {
        super(store);
        this.panel = panel;
    }

    /** Stops listening; later events find no panel. */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData pairedData) {
        refreshIfGradation(pairedData);
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        refreshIfGradation(pairedData);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pairedData) {
        refreshIfGradation(pairedData);
    }

    private void refreshIfGradation(PairedData pairedData) {
        if (panel != null && pairedData != null
                && PairedDataType.DIAMETER_PERCENT_TABLE.equals(pairedData.getType())) {
            panel.refreshGradeCurveChoices();
        }
    }
}
