/*
 * Relays each click on the button it is attached to into the builder's dialog, passing the event
 * unchanged to that dialog's browse method.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener to browse for the project location.
 */
class BrowseLocationListener implements ActionListener {

  final NewProjectDialogBuilder owner;
  BrowseLocationListener(NewProjectDialogBuilder dialogBuilder) { owner = dialogBuilder; }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.browse(e);
  }
}
