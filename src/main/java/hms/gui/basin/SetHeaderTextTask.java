/*
 * Runnable that, when run on a BasinEditorBase2 panel that is not yet disposed, resets the panel's
 * length field to the given text.
 */
package hms.gui.basin;

class SetHeaderTextTask 
implements Runnable {
	
	/* Update the section header text. */
	private final BasinEditorBase2 _panel;
	private final String _text;
	
	SetHeaderTextTask(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}			
		_panel.lengthField.resetText(_text);				
	}
}
