package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Private class that handle click events for the copy dialog button.
 */
class CopyButtonListener implements ActionListener {

   final GridDataDialog dialog;

   CopyButtonListener(GridDataDialog dialog) {

      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {

      // Does nothing if the selected name is no longer in the store.
      dialog.copyItem();
   } 
}
