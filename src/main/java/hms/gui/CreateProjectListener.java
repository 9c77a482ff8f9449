/*
 * Hands each action event from its button to createProject on the builder's dialog, passing the
 * event so that method receives the original click.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener to create project.
 */
class CreateProjectListener implements ActionListener {

  final NewProjectDialogBuilder owner;
  CreateProjectListener(NewProjectDialogBuilder dialogBuilder) { owner = dialogBuilder; }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.createProject(e);
  }
}
