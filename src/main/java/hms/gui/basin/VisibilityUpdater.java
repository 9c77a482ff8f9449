/*
 * Shows or hides the longitude labels and fields of a HargreavesPanel to match its mode: all three
 * parts for mode 0, degrees alone for mode 1.
 */
package hms.gui.basin;

/**
 * Updates the field visibility for the current display mode.
 */
class VisibilityUpdater implements Runnable {
	// Data members
	final HargreavesPanel panel;

	// Constructors
	VisibilityUpdater(HargreavesPanel panel) {
		this.panel = panel;
	}

	// Implementation methods
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Check for dispose case
		if (panel.disposed) {
			return;
		}

		if (panel.mode == 0) {
			panel.longitudeDegreesLabel.setVisible(true);
			panel.longitudeDegrees.setVisible(true);
			panel.longitudeMinutesLabel.setVisible(true);
			panel.longitudeMinutes.setVisible(true);
			panel.longitudeSecondsLabel.setVisible(true);
			panel.longitudeSeconds.setVisible(true);
		} else if (panel.mode == 1) {
			panel.longitudeDegreesLabel.setVisible(true);
			panel.longitudeDegrees.setVisible(true);
			// Only visibility changes here, so hidden fields keep whatever text they hold.
			panel.longitudeMinutesLabel.setVisible(false);
			panel.longitudeMinutes.setVisible(false);
			panel.longitudeSecondsLabel.setVisible(false);
			panel.longitudeSeconds.setVisible(false);
		}
		// The coefficient label and field are shown in every case, even when mode is neither 0 nor
		// 1 and the longitude fields keep their previous visibility.
		panel.coefficientLabel.setVisible(true);
		panel.coefficientField.setVisible(true);
	}
}
