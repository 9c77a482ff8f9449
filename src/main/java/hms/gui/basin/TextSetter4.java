/*
 * On run, writes the given text into an ExponentialLossPanel's rangeValue field, unless the panel
 * is disposed.
 */
package hms.gui.basin;

class TextSetter4 implements Runnable {

	final String text;
	final ExponentialLossPanel panel;

	TextSetter4(ExponentialLossPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.rangeValue.updateText(text);
	}
}
