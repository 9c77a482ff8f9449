/*
 * Pushes a gage name into the owner's highAltGageBox as both selection and original value, using
 * the None entry when the name is empty or not selectable.
 */
package hms.gui.basin;

import hms.Messages;

class ApplyHighAltValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyHighAltValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // Once the owner is marked disposed the box is left untouched.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.highAltGageBox.setSelectedItem(value);
         this.owner.highAltGageBox.setOriginalValue(value);
         // A null selection means the box did not take the value.
         if(this.owner.highAltGageBox.getSelectedItem() == null) {
            this.owner.highAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_HighAltGage_None"));
            this.owner.highAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_HighAltGage_None"));
         }
      }
      else {
         this.owner.highAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_HighAltGage_None"));
         this.owner.highAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_HighAltGage_None"));
      }
   }
}
