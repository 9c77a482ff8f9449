/*
 * On run, writes the given text into an ExponentialLossPanel's ratioValue field, unless the panel
 * is disposed.
 */
package hms.gui.basin;

class TextSetter6 implements Runnable {

	final String text;
	final ExponentialLossPanel panel;

	TextSetter6(ExponentialLossPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.ratioValue.updateText(text);
	}
}
