/*
 * Pushes a gage name into the owner's midAltGageBox as both selection and original value, using
 * the None entry when the name is empty or not selectable.
 */
package hms.gui.basin;

import hms.Messages;

class ApplyMidAltValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyMidAltValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // After the owner is marked disposed nothing is changed.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.midAltGageBox.setSelectedItem(value);
         this.owner.midAltGageBox.setOriginalValue(value);
         // A null selection means the box did not take the value.
         if(this.owner.midAltGageBox.getSelectedItem() == null) {
            this.owner.midAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidAltGage_None"));
            this.owner.midAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidAltGage_None"));
         }
      }
      else {
         this.owner.midAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidAltGage_None"));
         this.owner.midAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidAltGage_None"));
      }
   }
}
