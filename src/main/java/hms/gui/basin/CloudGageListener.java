/*
 * Relays each layer's gage-change event from a LayeredCloudCover to the matching load method on a
 * MetGagePanel, passing false in every case and ignoring the selected text the event carries.
 * detach clears the panel reference, after which every handler's call fails with a
 * NullPointerException that is caught and dropped.
 */
package hms.gui.basin;

import hms.model.met.cloudcover.LayeredCloudCover;
import hms.model.met.cloudcover.CloudCoverListener;

class CloudGageListener extends CloudCoverListener {
   /**
    * Cleared by detach; gageOwner stays set, but no handler reads it.
    */
   private MetGagePanel gageHolder;
   final MetGagePanel gageOwner;

   public CloudGageListener(MetGagePanel gageOwner, MetGagePanel gageHolder, LayeredCloudCover gage) {
      super(gage);
      this.gageOwner = gageOwner;
      this.gageHolder = gageHolder;
   }

   @Override
   public void detach() {
      super.detach();
      this.gageHolder = null;
   }

   @Override
   public void highPercentGageChanged(String selectedText) {
      try {
         // Each handler below follows this pattern: one load call with false, and nothing once
         // detached.
         this.gageHolder.loadHighPercentGage(false);
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void midPercentGageChanged(String selectedText) {
      try {
         this.gageHolder.loadMidPercentGage(false);
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void lowPercentGageChanged(String selectedText) {
      try {
         this.gageHolder.loadLowPercentGage(false);
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void highAltGageChanged(String selectedText) {
      try {
         this.gageHolder.loadHighAltGage(false);
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void midAltGageChanged(String selectedText) {
      try {
         this.gageHolder.loadMidAltGage(false);
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void lowAltGageChanged(String selectedText) {
      try {
         this.gageHolder.loadLowAltGage(false);
      }
      catch (NullPointerException npe) {}
   }

}
