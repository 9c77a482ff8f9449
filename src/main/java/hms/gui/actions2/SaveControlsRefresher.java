/*
 * Recomputes the save and save-as menu items: both are cleared and stay so when there is no
 * project or its depth-area analysis manager is null. Otherwise at least one basin name and one
 * met name enable save-as, and save also needs ErrorProcessor.canProjectFilesBeSaved().
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.List;

class SaveControlsRefresher implements Runnable {
    final MainFrame owner;

    SaveControlsRefresher(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.saveMenuItem.setEnabled(false);
        owner.saveAsMenuItem.setEnabled(false);
        // Example: a project with basins and met names but no depth-area analysis manager returns
        // here with both items disabled.
        if ((owner.getProject() == null) ||
                (owner.getProject().getDepthAreaAnalysisManager() == null)) {
            return;
        }
        Project project = owner.getProject();
        if (project != null) {
            List basinNameList = project.getBasinNameList();
            boolean filesAvailable = true;
            if (basinNameList.size() < 1) {
                filesAvailable = false;
            }
            List metNameList = project.getMetNameList();
            if (metNameList.size() < 1) {
                filesAvailable = false;
            }
            if (filesAvailable) {
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    owner.saveMenuItem.setEnabled(true);
                }
                owner.saveAsMenuItem.setEnabled(true);
            }
        }
    }
}
