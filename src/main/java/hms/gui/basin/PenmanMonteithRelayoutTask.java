package hms.gui.basin;

import javax.swing.JButton;

	class PenmanMonteithRelayoutTask implements Runnable {
		/**
		 * panel required for relayout
		 */
		final PenmanMonteithPanel panel;

		/**
		 * Constructs a new task
		 * @param panel panel to lay out again
		 */
		PenmanMonteithRelayoutTask(PenmanMonteithPanel panel) {
			this.panel = panel;
		}

		/**
		 * run method required by interface
		 */
		@Override
		public void run() {
			// The task may run after dispose; this check keeps it off a torn-down panel.
			if (panel.disposed)
				return;

			try {
				// Same trimming as rebuildComponents: index 12 and later are removed before the
				// albedo row is appended.
				int j = 12;
				
				while (panel.getComponentCount() > j) {
					panel.remove(j);
				}

				panel.add(panel.albedoInput);
				panel.add(panel.albedoField);

				JButton blankCell = new JButton();
				blankCell.setVisible(false);
				panel.add(blankCell);

				panel.invalidate();
				panel.validate();
				panel.repaint();
			}
			catch (java.lang.NullPointerException e) {
				// ignored
			}
		}
	}
