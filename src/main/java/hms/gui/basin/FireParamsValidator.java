package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Keeps the fire parameters panel's grade curve choices valid: a diameter-percent table added,
 * removed or renamed reloads them. After detach the callbacks are dropped.
 */
class FireParamsValidator extends PairedDataListener {
    private FireParamsPanel panel;

    FireParamsValidator(FireParamsPanel panel, PairedDataContainer2 store) {
        super(store);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        reload(data);
    }

    private void reload(PairedData data) {
        try {
            if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.reloadGradeCurves();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
