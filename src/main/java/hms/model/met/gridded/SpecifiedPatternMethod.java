/*
 * Storm pattern method that spreads a total depth over a storm duration using a named cumulative
 * percent table. The table is looked up by name in the DataStore on first use and then cached.
 * Changing the name clears that cache, replaces the PatternProcessor watching the table, and
 * notifies PatternChild listeners. getDurationValues reads the cumulative percent at each time
 * step and stores the difference between consecutive amounts. validate checks that the duration is
 * set and that the table rises monotonically from (0,0) to (100,100); duration and name changes
 * both refresh settings before listeners hear of them.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpecifiedPatternMethod extends PatternMethod {
   /**
    * Storm duration in hours; getStepCount turns its whole hours into minutes, and readers receive
    * a new ParameterValue built from it through getInput.
    */
   private ParameterValue duration = new ParameterValue(1.0, 300.0, 1, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
   private TextParameter patternRef;
   /**
    * Cache of the percent table found under the pattern name; null until first looked up, and
    * reset whenever the name changes.
    */
   private DataObserver percentTable = null;
   /**
    * Watches the current percent table; disposed and rebuilt whenever the pattern name changes,
    * and null when no table matches the name.
    */
   private PatternProcessor processor = null;

   public SpecifiedPatternMethod(HypotheticalStorm parent) {
      super(parent);
      this.patternRef = new TextParameter(StormParamType.STORM_PATTERN);
   }

   public SpecifiedPatternMethod(SpecifiedPatternMethod method, HypotheticalStorm parent) {
      super(method, parent);
      // Duration is built from getInput's value; the table cache starts empty and is fetched on
      // first use, and no processor exists until setTitle changes the name.
      this.duration = new ParameterValue(method.getInput());
      this.patternRef = new TextParameter(method.patternRef);
   }

   @Override
   public void clearListeners() {
      // The processor is released before the base listeners are cleared, and nulled so that a
      // second call does nothing.
      if (this.processor != null) {
         this.processor.dispose();
         this.processor = null;
      }

      super.clearListeners();
   }

   @Override
   public StormType getStormType() {
      return StormType.SPECIFIED_PATTERN;
   }

   @Override
   protected int getStepCount() {
      // Only whole hours count; for example, a duration giving 6 hours yields 360 one-minute
      // steps.
      return this.getInput().getHours() * 60;
   }

   @Override
   public synchronized void setIndex(int index) {
      super.setIndex(index);
      if (this.duration != null) {
         this.duration.setPrecision(index);
      }
   }

   @Override
   public int validate(MessageLog log) {
      // Base errors come first; each failed check below adds one, and table field errors add their
      // own count.
      int errorCount = super.validate(log);
      ParameterValue duration = this.getInput();
      if (!duration.isSet()) {
         log.report(23600, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      } else if (duration.getStatus() != 0) {
         log.report(23601, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      String name = this.getPatternName();
      // A missing or empty name is reported once and skips all table checks.
      if (name != null && !name.isEmpty()) {
         DataObserver table = this.getPercentTable();
         if (table == null) {
            log.report(23603, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
         } else {
            errorCount += table.countInvalidFields();
            // The table must be monotonic and span exactly from (0,0) to (100,100) in percent;
            // each failing bound pair adds a single error.
            boolean monotonic = table.isMonotonic(2, 1);
            double minX = table.getMinX(2);
            double minY = table.getMinY(2);
            double maxX = table.getMaxX(2);
            double maxY = table.getMaxY(2);
            if (!monotonic) {
               log.report(23604, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount++;
            }

            if (minX != 0.0 || minY != 0.0) {
               log.report(23605, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount++;
            }

            if (maxX != 100.0 || maxY != 100.0) {
               log.report(23606, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount++;
            }
         }
      } else {
         log.report(23602, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      return errorCount;
   }

   // Turns the cumulative percent pattern into incremental amounts per time step.
   @Override
   protected double[] getDurationValues(int minutes) {
      // Example: 6 hours and minutes=60 give count 360 and ninc 7, so the loop samples the table
      // at 16.7%, 33.3% and so on up to 100% of the storm. With sum 10 and a linear table, slots 1
      // to 6 each hold about 1.67 and slot 0 stays 0.
      int count = this.getStepCount();
      int ninc = count / minutes + 1;
      double[] cumulative = new double[ninc];
      cumulative[0] = 0.0;
      DataObserver table = this.getPercentTable();
      // The total depth comes from evaluating the SI value of getParameterValue; the table then
      // shares it out as percent.
      double sum = this.evaluate(this.getParameterValue().getSiValue().value());
      int time = minutes;
      int index = 1;

      // The loop stops at whichever comes first, the array end or the storm end; when minutes does
      // not divide count, the final partial step is never sampled (count 360 with minutes 50 stops
      // at time 350).
      for (double last = 0.0; index < ninc && time <= count; time += minutes) {
         double fraction = table.interpolateY(100.0 * time / count, 2);
         double amount = sum * fraction / 100.0;
         cumulative[index] = amount - last;
         index++;
         last = amount;
      }

      return cumulative;
   }

   private DataObserver getPercentTable() {
      if (this.percentTable == null) {
         // The lookup may return null when no table of that name exists; the null is not kept as a
         // miss, so later calls try again.
         this.percentTable = DataStore.getTypedElement(this.getPatternName(), PairedDataType.PERCENT_TABLE);
      }

      return this.percentTable;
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
      // An equal value leaves everything untouched, so listeners only hear of real changes.
      if (!this.duration.getHecDouble().equals(value)) {
         this.duration.setValue(value);
         this.propagateDuration(this.duration);
      }
   }

   @Override
   public synchronized void setDurationText(String text) {
      // Text is compared case-insensitively against the current display form; parsing uses the
      // unit system from the DataStore settings.
      if (!this.duration.toString().equalsIgnoreCase(text)) {
         int units = DataStore.getSettings().getUnitSystem();
         this.duration.parse(text, units);
         this.propagateDuration(this.duration);
      }
   }

   public synchronized String getPatternName() {
      return this.patternRef.getText();
   }

   /** The name of the percent table the pattern is evaluated with. */
   public String getEvaluator() {
      return this.getPatternName();
   }

   /** The editor hands the chosen percent table by name. */
   @Override
   public synchronized void handleMessage(String name) {
      this.setTitle(name);
   }

   @Override
   public synchronized void setTitle(String name) {
      // Objects.equals treats two nulls as equal, so setting an already null name again does
      // nothing.
      if (!Objects.equals(this.patternRef.getText(), name)) {
         this.patternRef.setText(name);
         // The cache must be dropped before the lookup below, or the old table would be reused
         // under the new name.
         this.percentTable = null;
         if (this.processor != null) {
            this.processor.dispose();
         }

         this.processor = null;
         DataObserver percent = this.getPercentTable();
         if (percent != null) {
            // No processor is made when the new name matches no table.
            this.processor = new PatternProcessor(this, percent);
         }

         this.propagatePatternName(this.patternRef.getText());
      }
   }

   @Override
   public int renameReference(String oldName, String newName, PairedDataType type) {
      int changeCount = 0;
      if (type.equals(PairedDataType.PERCENT_TABLE)) {
         String pattern = this.getPatternName();
         // Names are matched with the DataUtil collator rather than String.equals, and an empty
         // pattern name never matches. A match goes through setTitle, so the table, processor and
         // listeners are refreshed.
         if (pattern != null && pattern.length() > 0 && DataUtil.getCollator().equals(oldName, pattern)) {
            this.setTitle(newName);
            changeCount++;
         }
      }

      return changeCount;
   }

   @Override
   public List<Parameter<?>> getParameters() {
      // Only the pattern name is exposed as a parameter; the duration is not in this list.
      return List.of(this.patternRef);
   }

   @Override
   public void attachDataSource(DataSource2 dss) {
      super.attachDataSource(dss);
      String name = this.getPatternName();
      if (name != null && name.length() > 0) {
         // The percent table is registered as a referenced item only when a name is set.
         dss.addItem(new GageReference(dss, name, PairedDataType.PERCENT_TABLE));
      }
   }

   @Override
   public void writeSummary(PrintWriter writer) {
      super.writeSummary(writer);
      ParameterValue duration = this.getInput();
      if (duration.isSet()) {
         writer.println("     Storm Duration: " + duration.formatValue(2));
      }

      String name = this.getPatternName();
      if (name != null && name.length() > 0) {
         writer.println("     Pattern Name: " + name);
      }
   }

   @Override
   public void attachOutputs(List<ParsedLine> params) {
      ParameterValue value = new ParameterValue();

      for (ParsedLine line : params) {
         if (!line.used) {
            if (line.key.equalsIgnoreCase("StormDuration")) {
               // Each unused key is taken once. Values go through the normal setters, so every
               // accepted line that changes a value triggers settings refresh and listener calls.
               value.parse(line.value, 2);
               this.setDuration(value.getHecDouble());
               line.used = true;
            } else if (line.key.equalsIgnoreCase("PatternName")) {
               this.setTitle(line.value);
               line.used = true;
            }
         }
      }
   }

   private List<PatternChild> getPatternChildren() {
      List<PatternChild> result = new ArrayList<>();

      // Listeners of other kinds are filtered out, so only PatternChild instances receive pattern
      // callbacks.
      for (ListenerRegistration listener : this.copyListeners()) {
         if (listener instanceof PatternChild) {
            result.add((PatternChild)listener);
         }
      }

      return result;
   }

   private void propagateDuration(ParameterValue duration) {
      // Settings are refreshed before any listener runs, so callbacks see the updated settings.
      this.getSettings().updateAll();

      for (PatternChild listener : this.getPatternChildren()) {
         listener.onDurationChanged(duration);
      }
   }

   private void propagatePatternName(String name) {
      this.getSettings().updateAll();

      for (PatternChild listener : this.getPatternChildren()) {
         listener.onPatternNameChanged(name);
      }
   }
}
