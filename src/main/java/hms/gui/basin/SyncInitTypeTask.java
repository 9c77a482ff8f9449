/*
 * Deferred form of syncInitType: on the event dispatch thread it selects the combo item that
 * matches the flow mode captured at queuing time. It also records that item as the combo's saved
 * value.
 */
package hms.gui.basin;

import hms.FlowMode;
import hms.Messages;

class SyncInitTypeTask implements Runnable {

	final BasinPanel panel;
	final FlowMode initType;
	
	SyncInitTypeTask(BasinPanel panel, FlowMode initType) {
		this.panel = panel;
		this.initType = initType;
	}
	
	@Override
	public void run() {
		// After dispose the widgets are left alone.
		if (panel.disposed) return;
		
		String text = (String)panel.initTypeCombo.getSelectedItem();
		// Labels are compared by text because the items are sorted, so neither has a fixed index;
		// a mode other than FLOW or RATIO, or an already matching item, changes nothing.
		if (initType.is(FlowMode.FLOW)
				&& text.compareTo(Messages.getString("BBO_InitF_L")) != 0) {
			panel.initTypeCombo.setSelectedItem(Messages.getString("BBO_InitF_L"));
			panel.initTypeCombo.setOriginalValue(Messages.getString("BBO_InitF_L"));
		} else if (initType.is(FlowMode.RATIO)
				&& text.compareTo(Messages.getString("BBO_InitFPA_L")) != 0) {
			panel.initTypeCombo.setSelectedItem(Messages.getString("BBO_InitFPA_L"));
			panel.initTypeCombo.setOriginalValue(Messages.getString("BBO_InitFPA_L"));
		}
	}

}
