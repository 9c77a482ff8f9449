/*
 * Runnable that hides a visible referenceToThis, nulls its content and project, removes frame from
 * the dialog manager and disposes it. TimeSeriesInternalFrame.close passes itself as both.
 */
package hms.gui.results;

import hms.Hms;

class TimeSeriesCloser implements Runnable {

	final TimeSeriesInternalFrame referenceToThis;
	final TimeSeriesInternalFrame frame;

	TimeSeriesCloser(TimeSeriesInternalFrame frame, TimeSeriesInternalFrame frame2) {
		this.referenceToThis = frame;
		this.frame = frame2;
	}

	public void run() {
		if (referenceToThis.isVisible()) {
			referenceToThis.setVisible(false);
			referenceToThis.content = null;
			referenceToThis.project = null;
			Hms.hmsDialogManager().removeDialog(frame);
			referenceToThis.dispose();
		}
	}

}
