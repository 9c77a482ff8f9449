/*
 * Runnable that sets the summary text of a LagPanel's lag field to the given string, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class SetSummaryTextTask 
implements Runnable {
	
	private final LagPanel _panel;
	private final String _text;
	
	SetSummaryTextTask(LagPanel panel, String text) {
		this._panel = panel;
		this._text = text;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}								
		_panel.lagField.setSummaryText(_text);				
	}
}
