package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class provides an action listener class for the Cancel button in the set canopy 
 * method dialog.  When activated it calls the hideDialog() method to cancel the state of the dialog.
 */
class CancelButtonListener3 implements ActionListener {

    final CanopyMethodDialogTask initializer;

    CancelButtonListener3(CanopyMethodDialogTask c) {
      initializer = c;
    }

    /**
     * hideDialog hides the dialog, clears its fields and disposes it. No method is applied.
     */
    public void actionPerformed(ActionEvent e) {
        initializer.dialog.hideDialog(e);
    }
}
