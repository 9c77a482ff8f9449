/*
 * Runnable that sets and syncs a BasinEditorBase2 panel's spinner to the given integer, unless the
 * panel is disposed. When that value is rejected, it retries with 5.
 */
package hms.gui.basin;

class SetSpinnerValueWithDefaultTask
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	private final Integer _value;

	SetSpinnerValueWithDefaultTask(BasinEditorBase2 panel, Integer value) {
		this._panel = panel;
		this._value = value;
	}
	
	@Override
	public void run() {
		if (_panel.disposed) {
			return;
		}
		
		try {
			_panel.spinner.setValue(_value);
			_panel.spinner.syncValue(_value.intValue());
		} catch (IllegalArgumentException iae) {
			// try again with a different default
			Integer defaultNumber = new Integer(5);
			// If 5 is rejected as well, the second exception is swallowed, so no
			// IllegalArgumentException escapes run.
			try {
				_panel.spinner.setValue(defaultNumber);
				_panel.spinner.syncValue(defaultNumber.intValue());
			} catch (IllegalArgumentException iae2) {
				// dummy handler in case exception is still thrown
			}
		}
	}
}
