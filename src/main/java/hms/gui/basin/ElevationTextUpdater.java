/*
 * On run, writes a prepared elevation string into the panel's elevation field, and does nothing
 * once the panel is disposed.
 */
package hms.gui.basin;

class ElevationTextUpdater implements Runnable {

	final String text;
	final MetElevationPanel panel;

	ElevationTextUpdater(MetElevationPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.elevationField.updateText(text);
	}
}
