/*
 * Selects a saved gage name in the owner's mid percent gage box and records it as the box's
 * original value; a null or empty name, or one the box ends up not selecting, gives the localized
 * none entry instead.
 */
package hms.gui.basin;

import hms.Messages;

/**
 * Runnable that applies a saved mid percent gage name to the owner's combo box, falling back to
 * the localized "none" entry.
 */
class ApplyMidPercentValue implements Runnable {

   final String value;
   final MetGagePanel owner;

   ApplyMidPercentValue(MetGagePanel owner, String value) {
      this.owner = owner;
      this.value = value;
   }

   @Override
   public void run() {
      // A disposed owner is left untouched.
      if (this.owner.disposed) return;
      if(value != null && value.length() > 0) {
         this.owner.midPercentGageBox.setSelectedItem(value);
         this.owner.midPercentGageBox.setOriginalValue(value);
         // If setting the name leaves nothing selected, the none entry becomes both selection and
         // original value.
         if(this.owner.midPercentGageBox.getSelectedItem() == null) {
            this.owner.midPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
            this.owner.midPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
         }
      }
      else {
         this.owner.midPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
         this.owner.midPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
      }
   }
}
