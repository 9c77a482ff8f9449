/*
 * Watches a DataSource2 for gage entries being added, removed or renamed, and calls the owning
 * MetGagePanel's refresh methods by gage type. An altitude entry refreshes the high, mid and low
 * altitude boxes, a percent entry refreshes the three percent boxes, and any other type does
 * nothing. All three handlers share this dispatch, so a new gage type needs a branch in each one.
 * After detach clears the panel reference, events end in a caught NullPointerException and are
 * ignored.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class DataRefreshListener extends GageChangeEvent {

   /**
    * Cleared by detach; outer is kept, but the handlers do not use it.
    */
   protected MetGagePanel panel;
   final MetGagePanel outer;

   public DataRefreshListener(MetGagePanel outer, MetGagePanel panel, DataSource2 source) {
      super(source);
      this.outer = outer;
      this.panel = panel;
   }

   @Override
   public void detach() {
      super.detach();
      this.panel = null;
   }

   @Override
   public void onAdded(DataEntry entry) {
      try {
         // Example: removing one percent gage triggers three refresh calls, one per percent box,
         // and none for altitude.
         if (entry.getGageType().equals(GageType.ALTITUDE)) {
            this.panel.refreshHighAltGage();
            this.panel.refreshMidAltGage();
            this.panel.refreshLowAltGage();
         }
         else if (entry.getGageType().equals(GageType.PERCENT)) {
            this.panel.refreshHighPercentGage();
            this.panel.refreshMidPercentGage();
            this.panel.refreshLowPercentGage();
         }
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void onRemoved(DataEntry entry) {
      try {
         if (entry.getGageType().equals(GageType.ALTITUDE)) {
            this.panel.refreshHighAltGage();
            this.panel.refreshMidAltGage();
            this.panel.refreshLowAltGage();
         }
         else if (entry.getGageType().equals(GageType.PERCENT)) {
            this.panel.refreshHighPercentGage();
            this.panel.refreshMidPercentGage();
            this.panel.refreshLowPercentGage();
         }
      }
      catch (NullPointerException npe) {}
   }

   @Override
   public void onRenamed(String old, DataEntry entry) {
      try {
         if (entry.getGageType().equals(GageType.ALTITUDE)) {
            this.panel.refreshHighAltGage();
            this.panel.refreshMidAltGage();
            this.panel.refreshLowAltGage();
         }
         else if (entry.getGageType().equals(GageType.PERCENT)) {
            this.panel.refreshHighPercentGage();
            this.panel.refreshMidPercentGage();
            this.panel.refreshLowPercentGage();
         }
      }
      catch (NullPointerException npe) {}
   }
}
