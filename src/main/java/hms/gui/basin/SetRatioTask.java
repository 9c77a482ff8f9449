/*
 * Event-thread task that shows a captured RatioType in RunPanel2's ratio combo and records the
 * same text as the combo's original value, skipping disposed panels.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.project.RatioType;

class SetRatioTask implements Runnable {
    final RatioType ratio;

    final RunPanel2 owner;

    SetRatioTask(RunPanel2 panel, RatioType ratioType) {
        owner = panel;
        ratio = ratioType;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // NO_RATIO, PRECIP_RATIO and FLOW_RATIO map to the None, Precip and Flow texts; any other
        // type leaves the combo as it was.
        if (ratio.equals(RatioType.NO_RATIO)) {
            owner.ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_None"));
            owner.ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_None"));
        } else if (ratio.equals(RatioType.PRECIP_RATIO)) {
            owner.ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_Precip"));
            owner.ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_Precip"));
        } else if (ratio.equals(RatioType.FLOW_RATIO)) {
            owner.ratioCombo.setSelectedItem(Messages.getString("Run_Ratio_Flow"));
            owner.ratioCombo.setOriginalValue(Messages.getString("Run_Ratio_Flow"));
        }
    }
}
