/*
 * Holds a storm duration and a list of area and table pairs for a hypothetical storm. validate
 * checks both, and getDurationValues turns them into a depth for each time step. The pairs can
 * also be renamed, registered on a data source, written to a summary and read back from parsed
 * lines. Each change to the duration or the pairs calls updateAll on the settings so the storm is
 * computed again. While a compute uses tables, it watches them through PatternProcessor objects,
 * which are released when the pairs change or the listeners are cleared.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.met.MetModel;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Spreads a storm total over its duration with a cumulative percent table chosen by the storm
 * area: the user gives one table for each of several areas; a storm area between two of them
 * takes the two tables weighted linearly by area, one below the smallest or above the largest
 * area takes the nearest table.
 */
public class AreaDependentMethod extends PatternMethod {
   /**
    * Storm duration in hours; getStepCount turns it into minutes.
    */
   private ParameterValue duration = new ParameterValue(1.0, 300.0, 1, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
   /**
    * Guarded by this object's lock; callers only get copies, through getPatterns.
    */
   private final List<AreaPattern> patterns = new ArrayList<>();
   /**
    * One processor per table watched by the last compute; watch fills it and releaseProcessors
    * empties it.
    */
   private final List<PatternProcessor> processors = new ArrayList<>();

   public AreaDependentMethod(HypotheticalStorm parent) {
      super(parent);
   }

   public AreaDependentMethod(AreaDependentMethod method, HypotheticalStorm parent) {
      super(method, parent);
      // The copy gets its own duration and area objects, so edits to the copy do not reach the
      // source; it gets no processors and starts watching only when it is first computed.
      this.duration = new ParameterValue(method.duration);
      for (AreaPattern pattern : method.getPatterns()) {
         this.patterns.add(new AreaPattern(new ParameterValue(pattern.getArea()), pattern.getPatternName()));
      }
   }

   @Override
   public void clearListeners() {
      // The processors hold listeners on the tables, so they are dropped together with the other
      // listeners.
      releaseProcessors();
      super.clearListeners();
   }

   @Override
   public StormType getStormType() {
      return StormType.AREA_DEPENDENT_PATTERN;
   }

   /** The meteorologic model of the storm. */
   MetModel getMetModel() {
      return this.getSettings().getModel();
   }

   /** The area and table pairs, in the order the user gave them. */
   public synchronized List<AreaPattern> getPatterns() {
      // A copy, so getDurationValues can sort it and callers can edit it without holding the lock.
      return new ArrayList<>(this.patterns);
   }

   /** Replaces the area and table pairs; the storm is computed again. */
   public synchronized void setPatterns(List<AreaPattern> list) {
      this.patterns.clear();
      this.patterns.addAll(list);
      // The old processors watch the old tables; emptying the list makes the next compute watch
      // the new set.
      releaseProcessors();
      this.getSettings().updateAll();
   }

   /** Tells the storm that one of its area and table pairs changed. */
   void fireGageAreaChanged(GageArea area) {
      this.getSettings().updateAll();
   }

   @Override
   protected int getStepCount() {
      // One step per minute: a 6-hour storm gives 360.
      return this.getInput().getHours() * 60;
   }

   @Override
   public synchronized ParameterValue getInput() {
      return new ParameterValue(this.duration);
   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public boolean isFinished() {
      return false;
   }

   public synchronized void setDuration(HecDouble value) {
      // An equal value skips updateAll, so setting the same duration does not recompute the storm.
      if (!this.duration.getHecDouble().equals(value)) {
         this.duration.setValue(value);
         this.getSettings().updateAll();
      }
   }

   @Override
   public synchronized void setDurationText(String text) {
      // Text that matches the current value, ignoring case, is not parsed again and does not
      // recompute.
      if (!this.duration.toString().equalsIgnoreCase(text)) {
         this.duration.parse(text, DataStore.getSettings().getUnitSystem());
         this.getSettings().updateAll();
      }
   }

   /** The area-dependent pattern is named by its pairs, not by one title. */
   @Override
   public void setTitle(String title) {
   }

   @Override
   public int validate(MessageLog log) {
      // Errors are counted rather than stopping at the first, so the log lists every problem.
      int errorCount = super.validate(log);
      ParameterValue duration = this.getInput();
      if (!duration.isSet()) {
         log.report(23600, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      } else if (duration.getStatus() != 0) {
         log.report(23601, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      if (this.getPatterns().isEmpty()) {
         log.report(23602, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      for (AreaPattern pattern : this.getPatterns()) {
         String name = pattern.getPatternName();
         if (!pattern.getArea().isDefined()) {
            log.report(23653, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
         } else if (pattern.getArea().getStatus() != 0) {
            log.report(23654, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
         }

         // A pair with no table name cannot be looked up, so it is reported by its area and the
         // table checks are skipped.
         if (name == null || name.isEmpty()) {
            log.report(23655, new Object[]{pattern.getArea().toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
            continue;
         }

         DataObserver table = DataStore.getTypedElement(name, PairedDataType.PERCENT_TABLE);
         if (table == null) {
            log.report(23656, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
         } else {
            // The table's own error count is added, and a separate error is reported when the
            // isMonotonic check fails.
            errorCount += table.validate();
            if (!table.isMonotonic(2, 1)) {
               log.report(23657, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount++;
            }
         }
      }

      return errorCount;
   }

   /** The depth of each time step; slot 0 stays zero. */
   @Override
   protected double[] getDurationValues(int minutes) {
      int count = this.getStepCount();
      // One slot more than the whole steps, because slot 0 stays zero: 360 minutes at 60 per step
      // gives 7 slots, of which 1 to 6 are filled.
      int ninc = count / minutes + 1;
      double[] incremental = new double[ninc];

      // The tables by ascending area; those that cannot be found are left out.
      List<AreaPattern> sorted = new ArrayList<>();
      List<DataObserver> tables = new ArrayList<>();
      List<AreaPattern> byArea = this.getPatterns();
      byArea.sort(Comparator.comparingDouble(p -> p.getArea().value()));
      for (AreaPattern pattern : byArea) {
         DataObserver table = DataStore.getTypedElement(pattern.getPatternName(), PairedDataType.PERCENT_TABLE);
         // A pair is dropped when its table is missing or its area is undefined, and it is dropped
         // from both lists together, so sorted and tables stay index-aligned.
         if (table != null && pattern.getArea().isDefined()) {
            sorted.add(pattern);
            tables.add(table);
         }
      }
      // With no usable table, every step stays zero.
      if (tables.isEmpty()) {
         return incremental;
      }
      watch(tables);

      double area = this.getSettings().getAreaParam().value();
      int lower = 0;
      int upper = 0;
      double weight = 0.0;
      int last = sorted.size() - 1;
      // With areas 10, 100 and 1000: a storm area of 2000 uses the last table alone, 5 keeps lower
      // and upper at 0 with weight 0, and 40 takes the next branch.
      if (area >= sorted.get(last).getArea().value()) {
         lower = last;
         upper = last;
      } else if (area > sorted.get(0).getArea().value()) {
         upper = 1;
         // The loop ends within range because the storm area is below the last area; for 40 it
         // stops at upper 1, the area 100.
         while (sorted.get(upper).getArea().value() < area) {
            upper++;
         }
         lower = upper - 1;
         double a0 = sorted.get(lower).getArea().value();
         double a1 = sorted.get(upper).getArea().value();
         // For 40 this gives (40 - 10) / (100 - 10), about 0.333. The guard keeps a zero-width
         // interval from dividing by zero.
         weight = a1 > a0 ? (area - a0) / (a1 - a0) : 0.0;
      }

      // The total depth that the cumulative percents spread, taken from the SI value through
      // evaluate.
      double sum = this.evaluate(this.getParameterValue().getSiValue().value());
      double previous = 0.0;
      int index = 1;
      for (int time = minutes; index < ninc && time <= count; time += minutes) {
         // Elapsed time as a percent of the duration is the table's x value; 90 of 360 minutes
         // gives 25.
         double percentOfDuration = 100.0 * time / count;
         // Both neighbouring tables are read at that x and blended; with weight 0 or lower equal
         // to upper, the result is one table's value.
         double percent = (1.0 - weight) * tables.get(lower).interpolateY(percentOfDuration, 2)
               + weight * tables.get(upper).interpolateY(percentOfDuration, 2);
         double amount = sum * percent / 100.0;
         // Each slot gets the rise in cumulative depth since the previous step, so the filled
         // slots add up to the depth at the last step reached.
         incremental[index] = amount - previous;
         previous = amount;
         index++;
      }

      return incremental;
   }

   /** Watches the tables in use, so that a change to one computes the storm again. */
   private synchronized void watch(List<DataObserver> tables) {
      // Only the count is compared, so repeated computes over the same number of tables keep their
      // processors.
      if (this.processors.size() == tables.size()) {
         return;
      }
      releaseProcessors();
      for (DataObserver table : tables) {
         this.processors.add(new PatternProcessor(this, table));
      }
   }

   private synchronized void releaseProcessors() {
      for (PatternProcessor processor : this.processors) {
         processor.dispose();
      }
      this.processors.clear();
   }

   @Override
   public int renameReference(String oldName, String newName, PairedDataType type) {
      int changeCount = 0;
      // Only percent tables are renamed. Names are matched with DataUtil's collator rather than
      // String.equals, and empty names never match.
      if (type.equals(PairedDataType.PERCENT_TABLE)) {
         List<AreaPattern> renamed = new ArrayList<>();
         for (AreaPattern pattern : this.getPatterns()) {
            String name = pattern.getPatternName();
            if (name != null && !name.isEmpty() && DataUtil.getCollator().equals(oldName, name)) {
               // The new pair reuses the existing area object with the new name.
               renamed.add(new AreaPattern(pattern.getArea(), newName));
               changeCount++;
            } else {
               renamed.add(pattern);
            }
         }
         // setPatterns, and with it a recompute, happens only when some name matched.
         if (changeCount > 0) {
            this.setPatterns(renamed);
         }
      }

      return changeCount;
   }

   @Override
   public void attachDataSource(DataSource2 dss) {
      super.attachDataSource(dss);
      for (AreaPattern pattern : this.getPatterns()) {
         String name = pattern.getPatternName();
         // Each named table becomes a gage reference on the data source; unnamed pairs are
         // skipped.
         if (name != null && !name.isEmpty()) {
            dss.addItem(new GageReference(dss, name, PairedDataType.PERCENT_TABLE));
         }
      }
   }

   @Override
   public void writeSummary(PrintWriter writer) {
      super.writeSummary(writer);
      ParameterValue duration = this.getInput();
      if (duration.isSet()) {
         writer.println("     Storm Duration: " + duration.formatValue(2));
      }

      // Pairs are written in their stored order, each area line before its name line.
      for (AreaPattern pattern : this.getPatterns()) {
         writer.println("     Pattern Area: " + pattern.getArea().formatValue(2));
         writer.println("     Pattern Name: " + pattern.getPatternName());
      }
   }

   /** Reads the duration and the area and table pairs: each Pattern Name closes the pair of the Pattern Area before it. */
   @Override
   public void attachOutputs(List<ParsedLine> params) {
      ParameterValue value = new ParameterValue();
      List<AreaPattern> read = new ArrayList<>();
      ParameterValue area = null;

      for (ParsedLine line : params) {
         // Lines already taken by another reader are skipped, and each line read here is marked
         // used.
         if (line.used) {
            continue;
         }
         if (line.key.equalsIgnoreCase("StormDuration")) {
            value.parse(line.value, 2);
            // setDuration recomputes the storm only when the parsed value differs.
            this.setDuration(value.getHecDouble());
            line.used = true;
         } else if (line.key.equalsIgnoreCase("PatternArea")) {
            // A fresh area object for each pair, so no two pairs share one.
            area = new ParameterValue(0.0, 600000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2");
            area.parse(line.value, 2);
            line.used = true;
         } else if (line.key.equalsIgnoreCase("PatternName") && area != null) {
            read.add(new AreaPattern(area, line.value));
            area = null;
            line.used = true;
         }
      }

      // With no complete pair, the current pairs are kept.
      if (!read.isEmpty()) {
         this.setPatterns(read);
      }
   }
}
