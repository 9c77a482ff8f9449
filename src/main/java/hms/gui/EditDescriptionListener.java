package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the description editor button.
 */
class EditDescriptionListener implements ActionListener {

  final NewProjectDialogBuilder owner;
  EditDescriptionListener(NewProjectDialogBuilder dialogBuilder) { owner = dialogBuilder; }

  /**
   * Attached to the description button; the press is forwarded to the dialog's onCreate.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.onCreate(e);
  }
}
