/*
 * Runnable that, when it has a non-null project, gets the current basin model from the project
 * data registry and opens the zone configuration dialog for it. Nothing opens when the project or
 * the basin model is null.
 */
package hms;

import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

class ZoneConfigLauncher implements Runnable {
	
	final Project project;
	final CwmsPlugin plugin;
	
	ZoneConfigLauncher(final CwmsPlugin plugin, final Project project) {
		this.plugin = plugin;
		this.project = project;
	}
	
	@Override
	public void run() {
		if (project != null) {
			BasinModel3 basinModel = ProjectDataRegistry.getBasinRecord();
			if (basinModel != null) {
				Hms.hmsDialogManager().showZoneConfigDialog(null, basinModel);
			}
		}
	}
}
