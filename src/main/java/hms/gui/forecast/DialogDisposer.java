/*
 * Tears down an UnselectParametersDialog on the event thread: it detaches the basin, element and
 * parameter listeners, clears the dialog's model references, releases the basin record and
 * disposes the window.
 */
package hms.gui.forecast;

class DialogDisposer implements Runnable {

	final UnselectParametersDialog dialog;

	DialogDisposer(UnselectParametersDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// A second queued close finds the dialog already hidden and does nothing.
		if (this.dialog.isVisible()) {
			this.dialog.setVisible(false); // Hide me for now.
			if (this.dialog.elementListener != null) {
				this.dialog.elementListener.disconnect();
				this.dialog.elementListener = null;
			}
			if (this.dialog.basinListener != null) {
				this.dialog.basinListener.unregister();
				this.dialog.basinListener = null;
			}
			if (this.dialog.parameterListener != null) {
				this.dialog.parameterListener.detach();
				this.dialog.parameterListener = null;
			}

			this.dialog.element = null;
			this.dialog.context = null;

			this.dialog.basin.release();
			this.dialog.basin = null;

			this.dialog.dispose(); // Release system resources.
		}
	}
}
