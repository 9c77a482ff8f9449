/*
 * Listener that saves the current project first, then opens a NewProjectDialog for the main frame
 * and engine.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.gui.NewProjectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewProjectAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent arg0) {
    Hms.hmsDialogManager().saveProject(true);
    new NewProjectDialog(Hms.hmsFrame(), Hms.hmsEngine()).display();
  }
}
