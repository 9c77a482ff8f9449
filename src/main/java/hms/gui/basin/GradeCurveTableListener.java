package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the sediment trap panel's grade curve list when a diameter-percent table is added,
 * removed or renamed.
 */
class GradeCurveTableListener extends PairedDataListener {

    protected SedGradePanel panel;
    final SedGradePanel owner;

    GradeCurveTableListener(SedGradePanel owner, SedGradePanel panel, PairedDataContainer2 container) {
        super(container);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void refresh() {
        super.refresh();
        // refresh plays the role of detach: later events find no panel.
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData pairedData) {
        try {
            if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.reloadGradeCurve();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        try {
            if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.reloadGradeCurve();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pairedData) {
        try {
            if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.reloadGradeCurve();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
