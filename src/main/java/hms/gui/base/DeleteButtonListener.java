package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Private class that handle click events for the delete dialog button.
*/
class DeleteButtonListener implements ActionListener {

   final GridDataDialog dialog;

   DeleteButtonListener(GridDataDialog dialog) {

      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {

      // A confirmation prompt may appear before the delete task is posted.
      dialog.deleteItem();
   } 
}
