/*
 * Runs on the event thread and shows a captured deposition limit in the parameters panel's combo
 * box, recording it as the box's original value too. A panel that is already disposed is skipped.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.DepositionLimit;

/**
 * Selects the deposition limit captured when the task was queued.
 */
class ParamsDepositionLimitUpdater implements Runnable {
    final BasinParametersPanel owner;
    final DepositionLimit limit;

    ParamsDepositionLimitUpdater(BasinParametersPanel owner, DepositionLimit limit) {
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String item = null;
        // limit must not be null. FALL_VELOCITY maps to the effective depth entry and NONE to the
        // none entry; any other limit leaves item null, so the box stays as it is.
        if (limit.equals(DepositionLimit.FALL_VELOCITY)) {
            item = Messages.getString("HUE_DepositionLimit_EffDepth");
        } else if (limit.equals(DepositionLimit.NONE)) {
            item = Messages.getString("HUE_DepositionLimit_None");
        }
        if (item != null) {
            owner.depositionLimitBox.setSelectedItem(item);
            owner.depositionLimitBox.setOriginalValue(item);
        }
    }
}
