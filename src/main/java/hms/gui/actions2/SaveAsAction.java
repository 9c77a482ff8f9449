/*
 * Action that first saves the current project, then opens a SaveAsDialog for the main frame and
 * engine.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.gui.SaveAsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAsAction extends AbstractAction {

  SaveAsAction() {
    super(Messages.getText("FI_SaveAs_L"));
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    Hms.hmsDialogManager().saveProject(true);
    new SaveAsDialog(Hms.hmsFrame(), Hms.hmsEngine()).display();
  }
}
