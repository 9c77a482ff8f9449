/*
 * Shows the captured text in the basin panel's status label when run, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class SetStatusTask implements Runnable {

	final BasinPanel panel;
	final String text;
	
	SetStatusTask(BasinPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}
	
	@Override
	public void run() {
		if (panel.disposed) return;
		
		panel.statusLabel.setText(text);
	}

}
