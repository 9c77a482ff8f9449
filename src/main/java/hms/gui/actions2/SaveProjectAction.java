package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the current project.
 */
class SaveProjectAction implements ActionListener {


    /**
     * Saves the current project through the dialog manager.
     */
    public void actionPerformed(ActionEvent e) {
        // This is the same save call the open, new and rename actions make first.
        Hms.hmsDialogManager().saveProject(true);
    }
}
