/*
 * Runnable that updates a summary table's labels, then its grid, then its statistics, in that
 * order.
 */
package hms.gui.results;

class RefreshTaskA implements Runnable {
   final SummaryTable summaryTable;

   RefreshTaskA(SummaryTable summaryTable) {
      this.summaryTable = summaryTable;
   }

   @Override
   public void run() {
      this.summaryTable.updateLabels();
      this.summaryTable.refreshTable();
      this.summaryTable.refreshStatistics();
   }
}
