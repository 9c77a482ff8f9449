/*
 * Runnable queued by setFieldsEnabled when it is not immediate. On the event dispatch thread it
 * enables or disables the initial type combo and all fourteen value fields together, using the
 * save permission captured when the task was created.
 */
package hms.gui.basin;

class EnableFieldsTask implements Runnable {

	final BasinPanel panel;
	/**
	 * The savePermitted result read by setFieldsEnabled at queuing time, not when the task runs.
	 */
	final boolean enabled;
	
	EnableFieldsTask(BasinPanel panel, boolean enabled) {
		this.panel = panel;
		this.enabled = enabled;
	}
	
	@Override
	public void run() {
		// The same widget set as the immediate branch of setFieldsEnabled; a field added to one
		// must be added to the other.
		if (enabled) {
			panel.initTypeCombo.setEnabled(true);
			panel.initValueField.setEnabled(true);
			// Const..
			panel.constField.setEnabled(true);
			
			// Months
			panel.janField.setEnabled(true);
			panel.febField.setEnabled(true);
			panel.marField.setEnabled(true);
			panel.aprField.setEnabled(true);
			panel.mayField.setEnabled(true);
			panel.junField.setEnabled(true);
			panel.julField.setEnabled(true);
			panel.augField.setEnabled(true);
			panel.sepField.setEnabled(true);
			panel.octField.setEnabled(true);
			panel.novField.setEnabled(true);
			panel.decField.setEnabled(true);
		} else {
			panel.initTypeCombo.setEnabled(false);
			panel.initValueField.setEnabled(false);
			// Const..
			panel.constField.setEnabled(false);
			
			// Months
			panel.janField.setEnabled(false);
			panel.febField.setEnabled(false);
			panel.marField.setEnabled(false);
			panel.aprField.setEnabled(false);
			panel.mayField.setEnabled(false);
			panel.junField.setEnabled(false);
			panel.julField.setEnabled(false);
			panel.augField.setEnabled(false);
			panel.sepField.setEnabled(false);
			panel.octField.setEnabled(false);
			panel.novField.setEnabled(false);
			panel.decField.setEnabled(false);
		}
	}

}
