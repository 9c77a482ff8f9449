/*
 * Recomputes the name item and name button: both are cleared, then enabled for a project with at
 * least one basin name, and the item also needs ErrorProcessor.canProjectFilesBeSaved(). Unlike
 * the save refreshers, met and control lists are not checked.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.List;

class ProjectNameControlsRefresher implements Runnable {
    final MainFrame owner;

    ProjectNameControlsRefresher(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.nameItem.setEnabled(false);
        owner.nameButton.setEnabled(false);
        Project project = owner.getProject();
        if (project != null) {
            List basinNameList = project.getBasinNameList();
            boolean filesAvailable = true;
            if (basinNameList.size() < 1) filesAvailable = false;
            if (filesAvailable) {
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    owner.nameItem.setEnabled(true);
                }
                owner.nameButton.setEnabled(true);
            }
        }
    }
}
