package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Keeps the model's gradation curve name in step with the paired data store. Only
 * diameter-percent tables are considered.
 */
class ErosionDataBinding extends PairedDataListener {
    final ErosionModel owner;

    ErosionDataBinding(final ErosionModel owner, final PairedDataContainer2 container) {
        super(container);
        this.owner = owner;
    }

    @Override
    public void onPairedDataRemoved(final PairedData pd) {
        // Removing the curve the model names clears that name.
        if ((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE)
                && owner.getGradationCurve().equals(pd.getPatternName())) {
            owner.setGradationCurve("");
        }
    }

    @Override
    public void onPairedDataRenamed(final String oldName, final PairedData pd) {
        // A rename is followed only when the old name matches the model's current one.
        if ((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE)
                && owner.getGradationCurve().equals(oldName)) {
            owner.setGradationCurve(pd.getPatternName());
        }
    }
}
