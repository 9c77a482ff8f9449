package hms.gui.basin;

class PenmanMonteithNameTask implements Runnable {
	/**
	 * text for the name label
	 */
	final String text;

	/**
	 * panel required to update
	 */
	final PenmanMonteithPanel panel;

	/**
	 * Constructs a new task
	 *
	 * @param panel panel to update
	 * @param text text for the name label
	 */
	PenmanMonteithNameTask(PenmanMonteithPanel panel, String text) {
		this.panel = panel;
		this.text  = text;
	}

	/**
	 * run method required by interface
	 */
	@Override
	public void run() {
		// Queued tasks can outlive the panel; a disposed panel keeps its old label text.
		if (panel.disposed) {
			return;
		}

		panel.nameLabel.setText(text);
	}
}
