/*
 * Runnable that sets the text of a BasinEditorBase2 panel's label to the given string, unless the
 * panel has been disposed.
 */
package hms.gui.basin;

class SetLabelTextTask3 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final String _text;
	
	SetLabelTextTask3(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}				
		_panel.label.setText(_text);				
	}
}
