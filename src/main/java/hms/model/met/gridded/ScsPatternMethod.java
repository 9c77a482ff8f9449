package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Spreads a storm total over the 24 hours of an SCS storm (types I, Ia, II and III). The
 * distribution of each type is not held by the program: it is read from the cumulative percent
 * table (percent of duration against percent of total depth) the user supplies: by default the
 * table named after the type, for example "SCS Type II", or the table the user names instead.
 */
public class ScsPatternMethod extends PatternMethod {
   /** An SCS storm lasts 24 hours. */
   private static final int DURATION_HOURS = 24;

   private StormType stormType = StormType.SCS_TYPE_II;
   private String patternName = StormType.SCS_TYPE_II.toString();
   private DataObserver percentTable = null;
   private PatternProcessor processor = null;

   public ScsPatternMethod(HypotheticalStorm parent) {
      super(parent);
   }

   public ScsPatternMethod(ScsPatternMethod method, HypotheticalStorm parent) {
      super(method, parent);
      this.stormType = method.stormType;
      this.patternName = method.patternName;
   }

   @Override
   public void clearListeners() {
      if (this.processor != null) {
         this.processor.dispose();
         this.processor = null;
      }

      super.clearListeners();
   }

   @Override
   public StormType getStormType() {
      return this.stormType;
   }

   /**
    * Chooses the SCS type; while the distribution table is the one named after the type, the new
    * type's table is taken.
    */
   public synchronized void setStormType(StormType type) {
      if (type != this.stormType) {
         boolean typeTable = this.patternName.equals(this.stormType.toString());
         this.stormType = type;
         if (typeTable) {
            this.setTitle(type.toString());
         }
      }
   }

   /** The name of the percent table holding the distribution of the storm type. */
   public synchronized String getPatternName() {
      return this.patternName;
   }

   @Override
   protected int getStepCount() {
      return DURATION_HOURS * 60;
   }

   /** The duration, fixed at 24 hours. */
   @Override
   public ParameterValue getInput() {
      ParameterValue duration = new ParameterValue(1.0, 300.0, 1, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
      duration.setValue(DURATION_HOURS, 1);
      return duration;
   }

   /** The duration is fixed by the storm type, so it is not edited. */
   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public boolean isFinished() {
      return false;
   }

   /** Names the percent table holding the distribution; an empty name gives the type's table. */
   @Override
   public synchronized void setTitle(String name) {
      this.patternName = (name == null || name.isEmpty()) ? this.stormType.toString() : name;
      this.percentTable = null;
      if (this.processor != null) {
         this.processor.dispose();
         this.processor = null;
      }

      DataObserver table = this.getPercentTable();
      if (table != null) {
         this.processor = new PatternProcessor(this, table);
      }

      this.getSettings().updateAll();
   }

   private DataObserver getPercentTable() {
      if (this.percentTable == null) {
         this.percentTable = DataStore.getTypedElement(this.getPatternName(), PairedDataType.PERCENT_TABLE);
      }

      return this.percentTable;
   }

   @Override
   public int validate(MessageLog log) {
      int errorCount = super.validate(log);
      String name = this.getPatternName();
      DataObserver table = this.getPercentTable();
      if (table == null) {
         log.report(23603, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return errorCount + 1;
      }

      errorCount += table.countInvalidFields();
      if (!table.isMonotonic(2, 1)) {
         log.report(23604, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      // The table must run from (0, 0) to (100, 100).
      if (table.getMinX(2) != 0.0 || table.getMinY(2) != 0.0) {
         log.report(23605, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      if (table.getMaxX(2) != 100.0 || table.getMaxY(2) != 100.0) {
         log.report(23606, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      return errorCount;
   }

   /** The depth of each time step of the 24 hours; slot 0 stays zero. */
   @Override
   protected double[] getDurationValues(int minutes) {
      int count = this.getStepCount();
      int ninc = count / minutes + 1;
      double[] incremental = new double[ninc];
      DataObserver table = this.getPercentTable();
      if (table == null) {
         return incremental;
      }

      double sum = this.evaluate(this.getParameterValue().getSiValue().value());
      double last = 0.0;
      int index = 1;
      for (int time = minutes; index < ninc && time <= count; time += minutes) {
         double amount = sum * table.interpolateY(100.0 * time / count, 2) / 100.0;
         incremental[index] = amount - last;
         last = amount;
         index++;
      }

      return incremental;
   }

   @Override
   public int renameReference(String oldName, String newName, PairedDataType type) {
      if (type.equals(PairedDataType.PERCENT_TABLE) && hms.model.data.DataUtil.getCollator().equals(oldName, this.getPatternName())) {
         this.setTitle(newName);
         return 1;
      }

      return 0;
   }

   @Override
   public void attachDataSource(DataSource2 dss) {
      super.attachDataSource(dss);
      dss.addItem(new GageReference(dss, this.getPatternName(), PairedDataType.PERCENT_TABLE));
   }

   @Override
   public void writeSummary(PrintWriter writer) {
      super.writeSummary(writer);
      writer.println("     Pattern Name: " + this.getPatternName());
   }

   @Override
   public void attachOutputs(List<ParsedLine> params) {
      for (ParsedLine line : params) {
         if (!line.used && line.key.equalsIgnoreCase("PatternName")) {
            this.setTitle(line.value);
            line.used = true;
         }
      }
   }
}
