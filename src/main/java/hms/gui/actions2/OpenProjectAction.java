package hms.gui.actions2;

import hms.Hms;
import hms.gui.OpenProjectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Used to open projects when the user performs a
 * project menu action.
 */
class OpenProjectAction implements ActionListener {

    /**
     * Saves the current project and shows the open project dialog.
     */
    public void actionPerformed(ActionEvent e) {
        // Saves the current project before the open dialog is shown.
        Hms.hmsDialogManager().saveProject(true);
        new OpenProjectDialog(
                Hms.hmsFrame(), Hms.hmsEngine()
        ).initAndShow();
    }
}
