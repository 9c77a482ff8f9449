package hms.gui.basin;

	class HargreavesValueTask implements Runnable {

		/**
		 * text for coefficentField
		 */
		final String value;
		/**
		 * panel to update
		 */
		final HargreavesPanel panel;

		/**
		 * Constructs a new task.
		 *
		 * @param panel panel to update
		 * @param value string to set coeficientField to
		 */
		HargreavesValueTask(HargreavesPanel panel, String value) {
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
