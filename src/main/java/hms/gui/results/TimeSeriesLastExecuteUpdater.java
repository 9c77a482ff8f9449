/*
 * Runnable that writes the captured text into the "last_execute" label, which the ParentFrame
 * finds inside the given panel when run.
 */
package hms.gui.results;

import javax.swing.JPanel;

class TimeSeriesLastExecuteUpdater implements Runnable {

	final JPanel panel;
	final String text;
	final ParentFrame content;

	TimeSeriesLastExecuteUpdater(ParentFrame panel, JPanel p1, String text) {
		this.content = panel;
		this.panel = p1;
		this.text = text;
	}

	public void run() {
		content.findLabel(panel, "last_execute").setText(text);
	}

}
