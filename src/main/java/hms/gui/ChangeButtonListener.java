package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class acts as an action listener for the "Change" button 
 * on the canopy method dialog.  It applies the selected 
 * method to the subbasins.
 */  
class ChangeButtonListener implements ActionListener {
  
    final CanopyMethodDialogTask initializer;

    ChangeButtonListener(CanopyMethodDialogTask c) {
      initializer = c;
    }

    /**
     * Forwards to applyMethod, which reads the combo box selection set up in run().
     */
    public void actionPerformed(ActionEvent e) {
        initializer.dialog.applyMethod(e);
    }
}
