/*
 * Runnable that fills a summary panel's header labels: the basin_model and met_model labels always
 * get the given strings, and the start_time and end_time labels get their times formatted.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.data.DataUtil;

import javax.swing.JPanel;

class HeaderLabelUpdater implements Runnable {
   final JPanel panel;
   final String basinModel;
   final String metModel;
   final HecTime startTime;
   final HecTime endTime;
   final SummaryTable table;

   HeaderLabelUpdater(SummaryTable table, JPanel panel, String basinModel, String metModel, HecTime startTime, HecTime endTime) {
      this.table = table;
      this.panel = panel;
      this.basinModel = basinModel;
      this.metModel = metModel;
      this.startTime = startTime;
      this.endTime = endTime;
   }

   @Override
   public void run() {
      this.table.findLabel(this.panel, "basin_model").setText(this.basinModel);
      this.table.findLabel(this.panel, "met_model").setText(this.metModel);
      // A null or undefined time leaves that label's earlier text in place.
      if (this.startTime != null && this.startTime.isDefined()) {
         this.table.findLabel(this.panel, "start_time").setText(DataUtil.formatTime(this.startTime, false));
      }

      if (this.endTime != null && this.endTime.isDefined()) {
         this.table.findLabel(this.panel, "end_time").setText(DataUtil.formatTime(this.endTime, false));
      }
   }
}
