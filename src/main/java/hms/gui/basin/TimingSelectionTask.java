/*
 * Runnable that maps a save timing value to its localized combo entry and makes that entry both
 * the selected item and the original value of the panel's save timing combo. It does nothing once
 * the panel is disposed, and if nothing ends up selected, the specified-time entry is applied the
 * same way.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.project.SaveTiming;

/** Applies the given save timing to the save timing combo, unless the panel is disposed. */
class TimingSelectionTask implements Runnable {
    TimingSelectionTask(final ComputeStatesPanel panel, final SaveTiming timingMode) {
        this.panel = panel;
        this.timingMode = timingMode;
    }

    @Override
    public void run() {
        if (panel.disposed) return;
        // equals is called on timingMode itself, so a null timing mode throws here instead of
        // reaching the specified-time fallback below.
        if (timingMode.equals(SaveTiming.AT_END_TIME)) {
            panel.saveTimingCombo.setSelectedItem(Messages.get("ComputeStates_SaveTiming_EndTime"));
            panel.saveTimingCombo.setOriginalValue(Messages.get("ComputeStates_SaveTiming_EndTime"));
        } else if (timingMode.equals(SaveTiming.AT_FORECAST_TIME)) {
            panel.saveTimingCombo.setSelectedItem(Messages.get("ComputeStates_SaveTiming_ForecastTime"));
            panel.saveTimingCombo.setOriginalValue(Messages.get("ComputeStates_SaveTiming_ForecastTime"));
        } else if (timingMode.equals(SaveTiming.AT_SPECIFIED_TIME)) {
            panel.saveTimingCombo.setSelectedItem(Messages.get("ComputeStates_SaveTiming_Specified"));
            panel.saveTimingCombo.setOriginalValue(Messages.get("ComputeStates_SaveTiming_Specified"));
        }
        if (panel.saveTimingCombo.getSelectedItem() == null) { // Nothing selected: fall back to the specified time setting
            panel.saveTimingCombo.setSelectedItem(Messages.get("ComputeStates_SaveTiming_Specified"));
            panel.saveTimingCombo.setOriginalValue(Messages.get("ComputeStates_SaveTiming_Specified"));
        }
    }

    final SaveTiming timingMode;
    final ComputeStatesPanel panel;
}
