package hms.gui.basin;

class PriestleyTaylorValueTask implements Runnable {
	/**
	 * coefficient value string
	 */
	final String value;
	/**
	 * panel to update
	 */
	final PriestleyTaylorPanel panel;

	/**
	 * Constructs a new task
	 *
	 * @param panel panel to update
	 * @param value string to set coefficientField to
	 */
	PriestleyTaylorValueTask(PriestleyTaylorPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}

	/**
	 * Runs this task.
	 */
	@Override
	public void run() {
		// Skipped once disposed so a late task never touches the coefficient field.
		if (panel.disposed) {
			return;
		}

		panel.coefficientField.resetText(value);
	}
}
