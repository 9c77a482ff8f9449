/*
 * Settings listener that refreshes a summary table's grid when the display index changes. detach
 * clears the table reference; an event arriving afterwards throws NullPointerException, which is
 * caught so the event does nothing.
 */
package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class ModelListenerA extends DisplayListener {
   private SummaryTable summaryTable;
   final SummaryTable owner;

   public ModelListenerA(SummaryTable owner, ProgramSettings settings, SummaryTable summaryTable) {
      super(settings);
      this.owner = owner;
      this.summaryTable = summaryTable;
   }

   @Override
   public void detach() {
      super.detach();
      this.summaryTable = null;
   }

   @Override
   public void onIndexChanged(int index) {
      try {
         this.summaryTable.refreshTable();
      } catch (NullPointerException e) {
      }

   }
}
