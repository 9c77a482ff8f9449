/*
 * Runnable that sets the summary panel's last_execute label to the expired-execution text without
 * checking the run's state.
 */
package hms.gui.results;

import hms.Messages;

import javax.swing.JPanel;

class ExpiredLabelUpdaterA implements Runnable {
   final JPanel panel;
   final SummaryTable table;

   ExpiredLabelUpdaterA(SummaryTable table, JPanel panel) {
      this.table = table;
      this.panel = panel;
   }

   @Override
   public void run() {
      this.table.findLabel(this.panel, "last_execute").setText(Messages.getString("ObjFunSum_ExecutionExpired"));
   }
}
