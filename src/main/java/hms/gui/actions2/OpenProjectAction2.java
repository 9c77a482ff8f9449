/*
 * Menu action, bound to Ctrl+O, that first saves the current project through the dialog manager
 * and then builds and shows the open project dialog for the main frame and engine.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.OpenProjectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

class OpenProjectAction2 extends AbstractAction {

    OpenProjectAction2() {
        super(Messages.getText("FI_Open_L"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent event) {
        Hms.hmsDialogManager().saveProject(true);
        new OpenProjectDialog(
                Hms.hmsFrame(), Hms.hmsEngine()
        ).initAndShow();
    }
}
