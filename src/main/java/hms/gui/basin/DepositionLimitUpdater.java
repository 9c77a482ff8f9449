/*
 * Runnable that sets the sediment panel's deposition limit combo to the localized text for one
 * limit value, as both the selected item and the original value, so the new choice stands as the
 * unedited state.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.sediment.DepositionLimit;

class DepositionLimitUpdater implements Runnable {

    final BasinSedimentPanel owner;
    final DepositionLimit depositionLimit;

    DepositionLimitUpdater(BasinSedimentPanel owner, DepositionLimit limit) {
        this.owner = owner;
        depositionLimit = limit;
    }

    @Override
    public void run() {
        // Only FALL_VELOCITY and NONE are mapped; any other limit leaves the combo as it was.
        if (depositionLimit.equals(DepositionLimit.FALL_VELOCITY)) {
            owner.depositionLimitBox.setSelectedItem(Messages.getText("HVR_DepositionLimit_EffDepth"));
            owner.depositionLimitBox.setOriginalValue(Messages.getText("HVR_DepositionLimit_EffDepth"));
        } else if (depositionLimit.equals(DepositionLimit.NONE)) {
            owner.depositionLimitBox.setSelectedItem(Messages.getText("HVR_DepositionLimit_None"));
            owner.depositionLimitBox.setOriginalValue(Messages.getText("HVR_DepositionLimit_None"));
        }
    }

}
