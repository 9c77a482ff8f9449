package hms.gui.basin;

/**
 * Shows a coefficient text on the event thread and does nothing once the panel is disposed.
 */
class CoefficientFieldUpdater implements Runnable {
	// Data members
	final HargreavesPanel panel;
	final String text;

	// Constructors
	CoefficientFieldUpdater(HargreavesPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	// Implementation methods
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Check for dispose case
		if (panel.disposed) {
			return;
		}
		panel.coefficientField.resetText(text);
	}
}
