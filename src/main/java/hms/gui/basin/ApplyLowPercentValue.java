/*
 * Pushes a gage name into the owner's lowPercentGageBox as both selection and original value,
 * using the None entry when the name is empty or not selectable.
 */
package hms.gui.basin;

import hms.Messages;

class ApplyLowPercentValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyLowPercentValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // Once the owner is marked disposed the box is left untouched.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.lowPercentGageBox.setSelectedItem(value);
         this.owner.lowPercentGageBox.setOriginalValue(value);
         // A null selection here means the box did not take the value.
         if(this.owner.lowPercentGageBox.getSelectedItem() == null) {
            this.owner.lowPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
            this.owner.lowPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
         }
      }
      else {
         this.owner.lowPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
         this.owner.lowPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
      }
   }
}
