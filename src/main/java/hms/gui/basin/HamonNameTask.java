package hms.gui.basin;

	class HamonNameTask implements Runnable {
		/**
		 * text for the name label
		 */
		final String text;
		/**
		 * panel to update
		 */
		final HamonPanel panel;

		/**
		 * Constructs a new task
		 *
		 * @param panel panel to update
		 * @param text text for the name label
		 */
		HamonNameTask(HamonPanel panel, String text) {
			this.panel = panel;
			this.text = text;
		}

		/**
		 * Runs this task using a method call to invoke later in the UI
		 * list of Swing tasks.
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
