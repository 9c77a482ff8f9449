/*
 * On run, writes the given text into a DepositionPanel's cobbleDispersionField, unless the panel
 * is disposed.
 */
package hms.gui.basin;

class TextSetter2 implements Runnable {

	final String text;
	final DepositionPanel panel;

	TextSetter2(DepositionPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.cobbleDispersionField.updateText(text);
	}
}
