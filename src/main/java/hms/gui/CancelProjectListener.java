/*
 * Hands each action event from its button to onCancel on the builder's dialog, passing the event
 * along unchanged for that method to use.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener to cancel project.
 */
class CancelProjectListener implements ActionListener {

  final NewProjectDialogBuilder owner;
  CancelProjectListener(NewProjectDialogBuilder dialogBuilder) { owner = dialogBuilder; }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.onCancel(e);
  }
}
