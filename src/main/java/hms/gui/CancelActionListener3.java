/*
 * Relays every action event from the control it is attached to into dismiss on the owning
 * listener's dialog. The event itself is not passed on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener to call dismiss.
 */
class CancelActionListener3 implements ActionListener {

  final ElementListener owner;
  CancelActionListener3(ElementListener listener) { owner = listener; }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.dialog.dismiss();
  }
}
