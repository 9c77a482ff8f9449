/*
 * Runnable that sets a summary panel's last_execute label from a run's outcome, but only while the
 * run's results are current; otherwise the label is left as it is.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.Messages;
import hms.model.data.DataUtil;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ExecutionLabelUpdater implements Runnable {
   final JPanel panel;
   final boolean converged;
   final HecTime lastExecution;
   final SummaryTable table;

   ExecutionLabelUpdater(SummaryTable table, JPanel panel, boolean converged, HecTime lastExecution) {
      this.table = table;
      this.panel = panel;
      this.converged = converged;
      this.lastExecution = lastExecution;
   }

   @Override
   public void run() {
      boolean outdated = true;
      if (this.table.run.isResultCurrent()) {
         outdated = false;
      }

      // Non-convergence takes precedence over the time: converged false shows the failure text,
      // converged with a defined time shows that time formatted, and converged with a null or
      // undefined time shows the expired text.
      if (!outdated) {
         JLabel label = this.table.findLabel(this.panel, "last_execute");
         if (!this.converged) {
            label.setText(Messages.getString("ObjFunSum_ConvergenceFailed"));
         } else if (this.lastExecution != null && this.lastExecution.isDefined()) {
            label.setText(DataUtil.formatTime(this.lastExecution, true));
         } else {
            label.setText(Messages.getString("ObjFunSum_ExecutionExpired"));
         }
      }

   }
}
