/*
 * Recomputes the project menu item and project button: both are cleared, then enabled only when
 * the project has at least one entry in each of the basin name, met name and control lists. The
 * button needs only that; the menu item also needs ErrorProcessor.canProjectFilesBeSaved().
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.List;

class ProjectControlsRefresher implements Runnable {
    final MainFrame owner;

    ProjectControlsRefresher(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.projectMenuItem.setEnabled(false);
        owner.projectButton.setEnabled(false);
        Project project = owner.getProject();
        if (project != null) {
            List basinNameList = project.getBasinNameList();
            boolean filesAvailable = true;
            // Example: one basin, one met and zero controls make filesAvailable false, and both
            // controls stay disabled.
            if (basinNameList.size() < 1) filesAvailable = false;
            List metNameList = project.getMetNameList();
            if (metNameList.size() < 1) filesAvailable = false;
            List controlNameList = project.controlList();
            if (controlNameList.size() < 1) filesAvailable = false;
            if (filesAvailable) {
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    owner.projectMenuItem.setEnabled(true);
                }
                owner.projectButton.setEnabled(true);
            }
        }
    }
}
