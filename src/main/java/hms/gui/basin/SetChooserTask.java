/*
 * Runnable that resets the slope field of a BasinEditorBase2 panel to the given text, unless the
 * panel has been disposed.
 */
package hms.gui.basin;

class SetChooserTask 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final String _text;
	
	SetChooserTask(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}						
		_panel.slopeField.resetText(_text);				
	}
}
