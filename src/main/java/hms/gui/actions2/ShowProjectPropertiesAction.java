/*
 * Opens a new project properties dialog parented to frame. It shows the owner's project as it is
 * when the event fires, not when the action was built.
 */
package hms.gui.actions2;

import hms.gui.ProjectPropertiesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowProjectPropertiesAction implements ActionListener {

    final MainFrame frame;
    final MainFrame owner;

    ShowProjectPropertiesAction(MainFrame owner, MainFrame frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new ProjectPropertiesDialog(frame,owner.getProject()).showDialog();
    }

}
