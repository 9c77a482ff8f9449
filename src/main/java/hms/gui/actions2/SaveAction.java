/*
 * Save menu action bound to Ctrl+S that calls saveProject(true) on the dialog manager, the same
 * call other actions here make before their own work.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

class SaveAction extends AbstractAction {

  SaveAction() {
    super(Messages.getText("FI_Save_L"));
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
        InputEvent.CTRL_MASK));
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    Hms.hmsDialogManager().saveProject(true);
  }
}
