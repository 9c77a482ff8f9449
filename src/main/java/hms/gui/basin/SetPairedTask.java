/*
 * Runnable that resets the Manning's n field of a BasinEditorBase2 panel to the given text, unless
 * the panel is disposed.
 */
package hms.gui.basin;

class SetPairedTask 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final String _text;
	
	SetPairedTask(BasinEditorBase2 panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}						
		_panel.manningsNField.resetText(_text);				
	}
}
