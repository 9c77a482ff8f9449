/*
 * Runnable that opens the forecast manager dialog with no parent window, but only when it was
 * given a non-null project.
 */
package hms;

import hms.model.Project;

import java.awt.Window;

class ForecastManagerLauncher implements Runnable {
	
	final Project project;
	final CwmsPlugin plugin;
	
	ForecastManagerLauncher(final CwmsPlugin plugin, final Project project) {
		this.plugin = plugin;
		this.project = project;
	}
	
	@Override
	public void run() {
		if (project != null) {
			Hms.hmsDialogManager().showForecastManager((Window)null);
		}
	}
}
