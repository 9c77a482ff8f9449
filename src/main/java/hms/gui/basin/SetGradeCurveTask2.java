/*
 * Runnable that resets the area field of a BasinEditorBase2 panel to the given text, unless the
 * panel has been disposed.
 */
package hms.gui.basin;

class SetGradeCurveTask2 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final String _text;
	
	SetGradeCurveTask2(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}				
		_panel.areaField.resetText(_text);				
	}
}
