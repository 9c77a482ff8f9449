/*
 * Runnable that, when given a non-null project, gets the current forecast from the project's
 * forecast manager and opens the forecast dialog for it with no parent window.
 */
package hms;

import hms.model.Project;
import hms.model.blend.Forecast;

class CurrentForecastLauncher implements Runnable {
	
	final Project project;
	final CwmsPlugin plugin;
	
	CurrentForecastLauncher(final CwmsPlugin plugin, final Project project) {
		this.plugin = plugin;
		this.project = project;
	}
	
	@Override
	public void run() {
		if (project != null) {
			final Forecast forecast = project.getForecastManager().getCurrentForecast();
			forecast.getRunName();
			Hms.hmsDialogManager().showForecast(null, forecast);
		}
	}
}
