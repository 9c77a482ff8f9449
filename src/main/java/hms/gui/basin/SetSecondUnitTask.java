/*
 * Runnable that writes the given text into a BasinEditorBase2 panel's width field, doing nothing
 * once the panel is disposed.
 */
package hms.gui.basin;

class SetSecondUnitTask 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final String _text;

	SetSecondUnitTask(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}			
		_panel.widthField.resetText(_text);					
	}
}
