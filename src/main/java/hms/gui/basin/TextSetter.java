/*
 * On run, writes the given text into a DepositionPanel's gravelTravelField, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class TextSetter implements Runnable {

	final String text;
	final DepositionPanel panel;

	TextSetter(DepositionPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.gravelTravelField.updateText(text);
	}
}
