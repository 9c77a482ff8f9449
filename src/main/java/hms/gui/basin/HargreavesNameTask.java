package hms.gui.basin;

	class HargreavesNameTask implements Runnable {
		/**
		 * text for nameLabel
		 */
		final String text;
		/**
		 * panel to be updated
		 */
		final HargreavesPanel panel;

		/**
		 * Constructs a new task
		 *
		 * @param panel panel to update
		 * @param text string to set nameLabel to
		 */
		HargreavesNameTask(HargreavesPanel panel, String text) {
			this.panel = panel;
			this.text = text;
		}

		/**
		 * Runs this task.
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
