/*
 * ActionListener that, on any action, selects the panel's linear option; SummaryHideListener
 * clears it.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SummaryShowListener implements ActionListener {

	final SummaryPanel panel;

	SummaryShowListener(SummaryPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event) {
		// Select the linear option
		panel.setLinearSelected(true);
	}
}
