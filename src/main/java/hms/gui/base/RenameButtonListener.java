package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Private class that handle click events for the rename dialog button.
 */
class RenameButtonListener implements ActionListener {

   final GridDataDialog dialog;

   RenameButtonListener(GridDataDialog dialog) {

      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {

      // Does nothing if the store no longer holds the selected name for the current type.
      dialog.renameItem();
   } 
}
