package hms.gui.basin;

/**
 * Runs on the event dispatch thread to update the name label.
 */
class NameLabelUpdater implements Runnable {
	/** Data member. */
	final HargreavesPanel panel;
	final String text;

	// Constructors
	NameLabelUpdater(HargreavesPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	// Implementation methods
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Check for dispose call
		if (panel.disposed) {
			return;
		}

		// Runs on the event thread and sets the label to the given text as it is.
		panel.nameLabel.setText(text);
	}
}
