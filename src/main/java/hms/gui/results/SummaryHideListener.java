/*
 * ActionListener that, on any action, deselects the panel's linear option; SummaryShowListener is
 * its counterpart.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SummaryHideListener implements ActionListener {

	final SummaryPanel panel;

	SummaryHideListener(SummaryPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		// Deselect the linear option
		panel.setLinearSelected(false);
	}
}
