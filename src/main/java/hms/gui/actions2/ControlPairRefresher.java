/*
 * Recomputes the save and save-as buttons: both are cleared, then enabled only for a project that
 * has at least one entry in both getBasinNameList and getMetNameList.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.List;

class ControlPairRefresher implements Runnable {
    final MainFrame owner;

    ControlPairRefresher(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.saveButton.setEnabled(false);
        owner.saveAsButton.setEnabled(false);
        Project project = owner.getProject();
        if (project != null) {
            List basinNameList = project.getBasinNameList();
            boolean filesAvailable = true;
            // Example: two basin names and an empty met list leave both buttons disabled.
            if (basinNameList.size() < 1) {
                filesAvailable = false;
            }
            List metNameList = project.getMetNameList();
            if (metNameList.size() < 1) {
                filesAvailable = false;
            }
            if (filesAvailable) {
                // Save-as depends only on the lists; save also needs canProjectFilesBeSaved to
                // return true.
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    owner.saveButton.setEnabled(true);
                }
                owner.saveAsButton.setEnabled(true);
            }
        }
    }
}
