/*
 * Listens to a PairedDataContainer2 and asks the owning ErosionPanel to reload its grade curves
 * whenever a diameter-percent table is added, removed or renamed; other paired-data types are
 * ignored. refresh runs the base refresh and then clears owner, so events after it raise a
 * NullPointerException. That exception is caught and logged at SEVERE through ErosionPanel's
 * logger rather than dropped silently.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import java.util.logging.Level;

class DiameterTableListener extends PairedDataListener {

   protected ErosionPanel owner;

   public DiameterTableListener(ErosionPanel owner, PairedDataContainer2 tsc) {
      super(tsc);
      this.owner = owner;
   }

   @Override
   public void refresh() {
      super.refresh();
      this.owner = null;
   }

   @Override
   public void onPairedDataAdded(PairedData pd) {
      try {
         // A null type would also throw here and land in the same log.
         if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            this.owner.reloadGradeCurves();
         }
      }
      catch (NullPointerException npe) {
         ErosionPanel.logger.log(Level.SEVERE, npe, npe::getMessage);
      }
   }

   @Override
   public void onPairedDataRemoved(PairedData pd) {
      try {
         if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            this.owner.reloadGradeCurves();
         }
      }
      catch (NullPointerException npe) {
         ErosionPanel.logger.log(Level.SEVERE, npe, npe::getMessage);
      }
   }

   @Override
   public void onPairedDataRenamed(String origName, PairedData pd) {
      try {
         if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            this.owner.reloadGradeCurves();
         }
      }
      catch (NullPointerException npe) {
         ErosionPanel.logger.log(Level.SEVERE, npe, npe::getMessage);
      }
   }
}
