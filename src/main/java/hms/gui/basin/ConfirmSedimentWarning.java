/*
 * Applies the sediment combo's choice to the basin: No is confirmed first and is then either
 * reverted to Yes or applied by disabling routing, while any other choice enables routing.
 */
package hms.gui.basin;

import hms.Messages;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ConfirmSedimentWarning implements Runnable {

   final JPanel panel;
   final routingConfigBox owner;

   ConfirmSedimentWarning(routingConfigBox owner, JPanel panel) {
      this.owner = owner;
      this.panel = panel;
   }

   @Override
   public void run() {
      if (((String) this.owner.sedimentCombo.getSelectedItem()).compareTo(Messages.get("Basin_No")) == 0) {
         // showConfirmDialog returns 1 for No, which reverts the combo; Yes or closing the dialog
         // falls through and disables routing.
         if (JOptionPane.showConfirmDialog(this.panel, Messages.get("Basin_Sediment_Warning"), this.owner.basin.name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 1) {
            this.owner.sedimentCombo.setSelectedItem(Messages.get("Basin_Yes"));
         }
         else {
            this.owner.basin.setSedimentRoutingEnabled(false);
         }
      }
      else {
         this.owner.basin.setSedimentRoutingEnabled(true);
      }
   }
}
