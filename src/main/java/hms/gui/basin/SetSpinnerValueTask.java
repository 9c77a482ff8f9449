/*
 * Runnable that sets and syncs a BasinEditorBase2 panel's spinner to the given integer, unless the
 * panel is disposed.
 */
package hms.gui.basin;

class SetSpinnerValueTask 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final Integer _value;

	SetSpinnerValueTask(BasinEditorBase2 panel, Integer value) {
		this._panel = panel;
		this._value = value;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}
		
		// If setValue throws IllegalArgumentException, syncValue is skipped and the exception is
		// swallowed.
		try {
			_panel.spinner.setValue(_value);
			_panel.spinner.syncValue(_value.intValue());
		} catch (IllegalArgumentException iae) {
			// ignore illegal values
		}
		 
	}
}
