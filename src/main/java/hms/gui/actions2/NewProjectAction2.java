/*
 * Menu action, bound to Ctrl+N, that first saves the current project through the dialog manager
 * and then shows the new project dialog, so the save always runs before the dialog appears.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.NewProjectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

class NewProjectAction2 extends AbstractAction {

    NewProjectAction2() {
        super(Messages.getText("FI_New_L"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent event) {
        Hms.hmsDialogManager().saveProject(true);
        new NewProjectDialog(Hms.hmsFrame(), Hms.hmsEngine()).display();
    }
}
