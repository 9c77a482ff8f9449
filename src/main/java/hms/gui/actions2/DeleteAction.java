/*
 * Menu action that opens the project delete dialog, built from the main frame and the engine; its
 * label comes from the message bundle and Ctrl+D is bound as its accelerator.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.ProjectDeleteDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

class DeleteAction extends AbstractAction {

    DeleteAction() {
        super(Messages.getText("FI_Delete_L"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent event) {
        ProjectDeleteDialog dialog = new ProjectDeleteDialog(Hms.hmsFrame(), Hms.hmsEngine());
        dialog.showDialog();
    }
}
