/*
 * On run, writes the given text into an ExponentialLossPanel's coefValue field, unless the panel
 * is disposed.
 */
package hms.gui.basin;

class TextSetter5 implements Runnable {

	final String text;
	final ExponentialLossPanel panel;

	TextSetter5(ExponentialLossPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.coefValue.updateText(text);
	}
}
