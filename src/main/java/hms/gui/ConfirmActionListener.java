/*
 * Relays every action event from the control it is attached to into doConfirm on the owning
 * listener's dialog, without passing the event on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener to call doConfirm.
 */
class ConfirmActionListener implements ActionListener {

  final ElementListener owner;
  ConfirmActionListener(ElementListener listener) { owner = listener; }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.doConfirm();
  }
}
