/*
 * Pushes a gage name into the owner's lowAltGageBox as both selection and original value, using
 * the LowAltGage None entry when the name is empty or not selectable.
 */
package hms.gui.basin;

import hms.Messages;

class ApplyUpperAltValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyUpperAltValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // Nothing changes after the owner is marked disposed.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.lowAltGageBox.setSelectedItem(value);
         this.owner.lowAltGageBox.setOriginalValue(value);
         // A null selection means the box did not take the value.
         if(this.owner.lowAltGageBox.getSelectedItem() == null) {
            this.owner.lowAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowAltGage_None"));
            this.owner.lowAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowAltGage_None"));
         }
      }
      else {
         this.owner.lowAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowAltGage_None"));
         this.owner.lowAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowAltGage_None"));
      }
   }
}
