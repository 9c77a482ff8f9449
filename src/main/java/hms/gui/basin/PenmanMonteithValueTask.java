package hms.gui.basin;

class PenmanMonteithValueTask implements Runnable {
	/**
	 * text for albedo field
	 */
	final String value;

	/**
	 * panel required to update
	 */
	final PenmanMonteithPanel panel;

	/**
	 * Constructs a new task
	 *
	 * @param panel panel to update
	 * @param value text for albeto field
	 */
	PenmanMonteithValueTask(PenmanMonteithPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}

	/**
	 * run method required by interface
	 */
	@Override
	public void run() {
		// Skipped once disposed so a late task never touches the albedo field.
		if (panel.disposed) {
			return;
		}

		panel.albedoField.resetText(value);
	}
}
