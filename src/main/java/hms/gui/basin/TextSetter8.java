/*
 * On run, writes the given text into an ExponentialLossPanel's imperviousValue field, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class TextSetter8 implements Runnable {

	final String text;
	final ExponentialLossPanel panel;

	TextSetter8(ExponentialLossPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run() {
		if (panel.disposed) {
			return;
		}

		panel.imperviousValue.updateText(text);
	}
}
