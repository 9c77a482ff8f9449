/*
 * Menu action that saves the current project through the dialog manager and then shows the rename
 * project dialog, so the save always runs before the dialog opens.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.RenameProjectDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RenameAction extends AbstractAction {

    RenameAction() {
        super(Messages.getText("FI_Rename_L"));
    }

    public void actionPerformed(ActionEvent event) {
        Hms.hmsDialogManager().saveProject(true);
        RenameProjectDialog dialog = new RenameProjectDialog(Hms.hmsFrame(), Hms.hmsEngine());
        dialog.showDialog();
    }
}
