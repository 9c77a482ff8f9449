package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Private class that handle click events for the new component dialog button.
*/
class NewButtonListener implements ActionListener {

   final GridDataDialog dialog;

   NewButtonListener(GridDataDialog dialog) {

      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {

      // New does not depend on the list selection; the dialog opens for the current data type.
      dialog.createItem();
   } 
}
