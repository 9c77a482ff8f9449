/*
 * On run, writes the given text into an ExponentialLossPanel's exponentValue field, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class TextSetter7 implements Runnable {

	final String text;
	final ExponentialLossPanel panel;

	TextSetter7(ExponentialLossPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.exponentValue.updateText(text);
	}
}
