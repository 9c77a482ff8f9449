/*
 * Runnable that fills row 0 of a summary table's statistics grid with volume figures for one
 * result, looked up in the optimization results by key and name. Column 0 gets the header with
 * units, column 1 the volume the summary table computes from the time series, column 2 the volume
 * stored in the result's flow summary, column 3 their difference and column 4 that difference as a
 * percentage of the stored value. When no result is found the row is left unchanged.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.FlowSummary;
import hms.cache.SimulationResult;
import hms.cache.TimeSeriesBuffer;
import hms.model.data.ProjectDataRegistry;

import java.text.MessageFormat;

class VolumeTableUpdater implements Runnable {
   final String key;
   final String name;
   final SummaryTable summaryTable;

   VolumeTableUpdater(SummaryTable summaryTable, String key, String name) {
      this.summaryTable = summaryTable;
      this.key = key;
      this.name = name;
   }

   @Override
   public void run() {
      Object[] arguments = new Object[1];
      SimulationResult result = ProjectDataRegistry.getOptimizationResults().getResult(this.key, this.name, false);
      if (result == null) {
         return;
      }

      TimeSeriesBuffer buffer = result.getTimeSeries();
      String depthUnits = Messages.getString("ObjFunIn");
      String volumeUnits = Messages.getString("ObjFunAcreFeet");
      // A buffer count of 2 switches the unit labels from the ObjFunIn and ObjFunAcreFeet strings
      // to the ObjFunMM and ObjFunCuKm strings.
      if (buffer.count == 2) {
         depthUnits = Messages.getString("ObjFunMM");
         volumeUnits = Messages.getString("ObjFunCuKm");
      }

      // inchUnits selects the depth label and the inchVolume figures; otherwise the volume label
      // and the acreFeetVolume figures are used.
      if (this.summaryTable.inchUnits) {
         arguments[0] = depthUnits;
      } else {
         arguments[0] = volumeUnits;
      }

      String header = MessageFormat.format(Messages.getString("ObjFunVol"), arguments);
      this.summaryTable.statisticsTable.setValueAt(header, 0, 0);
      FlowSummary summary = result.getFlowSummary();
      ParameterValue value = new ParameterValue();
      HecDouble difference = new HecDouble();
      if (!this.summaryTable.inchUnits) {
         value.setValue(this.summaryTable.acreFeetVolume(buffer));
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 1);
         HecDouble observed = new HecDouble(summary.acreFeetVolume);
         // The stored value is given the volume precision from the settings; the depth branch uses
         // the depth precision.
         observed.setPrecision(ProjectDataRegistry.getSettings().getVolumeDigits());
         value.setValue(observed);
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 2);
         // difference holds computed minus stored, and after the divide that amount as a fraction
         // of the stored value.
         difference.set(this.summaryTable.acreFeetVolume(buffer));
         difference.subtract(summary.acreFeetVolume);
         value.setValue(difference);
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 3);
         difference.divide(summary.acreFeetVolume);
      } else {
         value.setValue(this.summaryTable.inchVolume(buffer));
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 1);
         HecDouble observed = new HecDouble(summary.inchVolume);
         observed.setPrecision(ProjectDataRegistry.getSettings().getDepthDigits());
         value.setValue(observed);
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 2);
         difference.set(this.summaryTable.inchVolume(buffer));
         difference.subtract(summary.inchVolume);
         value.setValue(difference);
         this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 3);
         difference.divide(summary.inchVolume);
      }

      // Turns the fraction into a percent: computed 110 and stored 100 give 10 in column 3 and 0.1
      // times 100, that is 10, in column 4.
      difference.multiply(100.0);
      value.setValue(difference);
      this.summaryTable.statisticsTable.setValueAt(value.toString(), 0, 4);
   }
}
