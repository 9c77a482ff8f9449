/*
 * Runs on the event thread and shows a captured erosion limit in the parameters panel's combo box,
 * recording it as the box's original value too. A panel that is already disposed is skipped.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.ErosionLimit;

/**
 * Selects the erosion limit captured when the task was queued.
 */
class ParamsErosionLimitUpdater implements Runnable {
    final BasinParametersPanel owner;
    final ErosionLimit limit;

    ParamsErosionLimitUpdater(BasinParametersPanel owner, ErosionLimit limit) {
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String item = null;
        // limit must not be null. CHARACTERISTIC_LENGTH maps to the length ratio entry and NONE to
        // the none entry; any other limit leaves the box unchanged.
        if (limit.equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
            item = Messages.getString("HUE_ErosionLimit_LDRatio");
        } else if (limit.equals(ErosionLimit.NONE)) {
            item = Messages.getString("HUE_ErosionLimit_None");
        }
        if (item != null) {
            owner.erosionLimitBox.setSelectedItem(item);
            owner.erosionLimitBox.setOriginalValue(item);
        }
    }
}
