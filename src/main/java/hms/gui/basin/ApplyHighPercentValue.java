/*
 * Pushes a gage name into the owner's highPercentGageBox as both selection and original value,
 * using the None entry when the name is null, empty or not selectable.
 */
package hms.gui.basin;

import hms.Messages;

class ApplyHighPercentValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyHighPercentValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // Once the owner is marked disposed the box is left untouched.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.highPercentGageBox.setSelectedItem(value);
         this.owner.highPercentGageBox.setOriginalValue(value);
         // A null selection here means the box did not take the value.
         if(this.owner.highPercentGageBox.getSelectedItem() == null) {
            this.owner.highPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_HighPercentGage_None"));
            this.owner.highPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_HighPercentGage_None"));
         }
      }
      else {
         this.owner.highPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_HighPercentGage_None"));
         this.owner.highPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_HighPercentGage_None"));
      }
   }
}
