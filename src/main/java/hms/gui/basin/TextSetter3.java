/*
 * On run, writes the given text into a DepositionPanel's cobbleTravelField, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class TextSetter3 implements Runnable {

	final String text;
	final DepositionPanel panel;

	TextSetter3(DepositionPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.cobbleTravelField.updateText(text);
	}
}
