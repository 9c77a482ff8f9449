/*
 * On run, sets a MetElevationPanel's name label to the text posted by setText, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class TextSetter10 implements Runnable {

	final String text;
	final MetElevationPanel panel;

	TextSetter10(MetElevationPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.nameLabel.setText(text);
	}
}
