/*
 * Keeps an ErosionRow2's gradation curve name in step with the paired-data store: removing the
 * diameter-percent table it names blanks the name, and renaming that table carries the new name
 * into the row.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class ErosionRowGradationListener extends PairedDataListener {
   final ErosionRow2 owner;

   ErosionRowGradationListener(final ErosionRow2 owner, final PairedDataContainer2 container) {
      super(container);
      this.owner = owner;
   }

   @Override
   public void onPairedDataRemoved(final PairedData pd) {
      if ((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) &&
            (owner.getGradationCurveName().equals(pd.getPatternName()))) {
         owner.setGradationCurveName("");
      }
   }

   @Override
   public void onPairedDataRenamed(final String oldName, final PairedData pd) {
      // Matched on oldName because pd already carries its new pattern name.
      if ((pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) &&
            (owner.getGradationCurveName().equals(oldName))) {
         owner.setGradationCurveName(pd.getPatternName());
      }
   }

}
