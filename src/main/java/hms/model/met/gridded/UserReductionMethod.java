/*
 * Depth-area reduction that scales storm depths by a factor read from a named area-reduction
 * table. The table is found by name in the DataStore on first use and then cached. setTableName
 * clears the cache, swaps the ReductionProcessor watching the table, and notifies
 * ReductionTableListener instances before refreshing the context. compute uses the storm area held
 * in getState, while getIndex and isValid report a missing, non-monotonic or out-of-range table.
 */
package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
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

public class UserReductionMethod extends DepthAreaMethod {
   /**
    * Holds the reduction table name; it is the only dependency this method reports.
    */
   private final TextParameter tableRef;
   /**
    * Cached lookup of the named table; reset to null whenever the name changes.
    */
   private DataObserver table;
   /**
    * Watches the current table; replaced on each name change and null when no table matches.
    */
   private ReductionProcessor processor;

   public UserReductionMethod(PrecipMethod owner) {
      super(owner);
      tableRef = new TextParameter(StormParamType.STORM_AREA_REDUCTION_CURVE);
   }

   public UserReductionMethod(UserReductionMethod method, PrecipMethod owner) {
      super(owner);
      // Only the table name is carried over; the cache and processor start empty.
      tableRef = new TextParameter(method.tableRef);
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
   public DepthAreaMethodType getReduction() {
      return DepthAreaMethodType.USER_SPECIFIED;
   }

   // Scales every depth by the factor read from the reduction table at the storm area;
   // areas above the table range use the last factor, areas below it use 1.0.
   @Override
   public double[] compute(double[] areas, double[] depths) {
      double[] reduced = new double[depths.length];
      // Example: with a table spanning areas 10 to 500, an area of 5 keeps factor 1.0 and leaves
      // depths unchanged. An area of 100 that interpolates to 0.9 turns a depth of 2.0 into 1.8.
      double area = this.getState().getValue().value();
      DataObserver zr = this.getReductionTable();
      double maxArea = zr.getMaxX(2);
      double minArea = zr.getMinX(2);
      double factor = 1.0;
      // Areas beyond the table use getMaxY, the largest factor in the table.
      if (area > maxArea) {
         factor = zr.getMaxY(2);
      } else if (area >= minArea) {
         factor = zr.interpolateY(area, 2);
      }

      // Depths come back in a new array; the input array is not written.
      for (int i = 0; i < depths.length; i++) {
         reduced[i] = factor * depths[i];
      }

      return reduced;
   }

   private DataObserver getReductionTable() {
      if (this.table == null) {
         this.table = DataStore.getTypedElement(this.getTableName(), PairedDataType.AREA_REDUCTION_FACTOR);
      }

      return this.table;
   }

   @Override
   public void writeOutput(PrintWriter writer) {
      writer.println("     Depth-Area Reduction Method: " + this.getReduction());
      String curve = this.getTableName();
      if (curve != null && curve.length() > 0) {
         writer.println("     Reduction Table Name: " + curve);
      }
   }

   @Override
   public void readParams(List<ParsedLine> params) {
      // This loop returns at the first unused End line, so keys after it are left for other
      // readers.
      for (ParsedLine line : params) {
         if (!line.used) {
            if (line.key.equalsIgnoreCase("ReductionTableName")) {
               this.setTableName(line.value);
               line.used = true;
            } else if (line.key.equalsIgnoreCase("End")) {
               return;
            }
         }
      }
   }

   @Override
   public int getIndex(MessageLog log) {
      int errorCount = 0;
      String name = this.getTableName();
      // A blank name is reported as 23500, and no table checks run.
      if (name != null && !name.isEmpty()) {
         DataObserver table = this.getReductionTable();
         if (table == null) {
            log.report(23501, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
         } else {
            errorCount += table.countInvalidFields();
            if (!table.isMonotonic(2, 0)) {
               log.report(23502, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount++;
            }

            // isValid is only reached when the table exists, since it reads the table bounds
            // directly.
            if (!this.isValid()) {
               errorCount++;
            }
         }
      } else {
         log.report(23500, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      }

      return errorCount;
   }

   @Override
   boolean isValid() {
      ParameterValue area = this.getState();
      // Starts from the base verdict. An area below the table only warns and leaves validity
      // unchanged, while an area above it is an error that makes the result false.
      boolean valid = super.isValid();
      String name = this.getTableName();
      DataObserver table = this.getReductionTable();
      double minArea = table.getMinX(2);
      // These copies of the area carry the table bounds, so the messages can show them through
      // getAmount.
      ParameterValue minParam = new ParameterValue(area);
      minParam.setValue(minArea, 2);
      double maxArea = table.getMaxX(2);
      ParameterValue maxParam = new ParameterValue(area);
      maxParam.setValue(maxArea, 2);
      // Unset areas skip both range checks.
      if (area.isSet() && area.getValue().value() < minArea) {
         ErrorProcessor.notifyError(
            23504, new Object[]{name, area.getAmount(), area.getUnits(), minParam.getAmount()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST
         );
      }

      if (area.isSet() && area.getValue().value() > maxArea) {
         ErrorProcessor.notifyError(
            23503, new Object[]{name, area.getAmount(), area.getUnits(), maxParam.getAmount()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST
         );
         valid = false;
      }

      return valid;
   }

   public synchronized String getTableName() {
      return this.tableRef.getText();
   }

   public synchronized void setTableName(String name) {
      // Objects.equals keeps an identical name, including a repeated null, from tearing down the
      // processor.
      if (!Objects.equals(name, this.tableRef.getText())) {
         this.tableRef.setText(name);
         // The cache is cleared before the lookup, so the new name resolves to its own table.
         this.table = null;
         if (this.processor != null) {
            this.processor.dispose();
            this.processor = null;
         }

         DataObserver table = this.getReductionTable();
         if (table != null) {
            this.processor = new ReductionProcessor(this, table);
         }

         // Listeners receive the stored name, read back after the set.
         this.propagateTableName(this.tableRef.getText());
      }
   }

   @Override
   public int prepare(String oldName, String newName, PairedDataType type) {
      int changes = super.prepare(oldName, newName, type);
      if (type.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
         String name = this.getTableName();
         // Matching uses the DataUtil collator, and an empty name never matches; the count
         // includes the base class's renames plus this one.
         if (name != null && name.length() > 0 && DataUtil.getCollator().equals(oldName, name)) {
            this.setTableName(newName);
            changes++;
         }
      }

      return changes;
   }

   @Override
   public void onEvent(DataSource2 dss) {
      super.onEvent(dss);
      String name = this.getTableName();
      if (name != null && name.length() > 0) {
         // The reduction table is registered as a referenced item only when a name is set.
         dss.addItem(new GageReference(dss, name, PairedDataType.AREA_REDUCTION_FACTOR));
      }
   }

   private List<ReductionTableListener> getTableListeners() {
      List<ReductionTableListener> results = new ArrayList<>();

      for (UnitType con : this.copyListeners()) {
         // Only ReductionTableListener instances are notified; other listeners are skipped.
         if (con instanceof ReductionTableListener) {
            results.add((ReductionTableListener)con);
         }
      }

      return results;
   }

   private void propagateTableName(String name) {
      for (ReductionTableListener listener : this.getTableListeners()) {
         listener.onTableNameChanged(name);
      }

      // The context is refreshed after listeners run, the reverse of the order
      // SpecifiedPatternMethod uses.
      this.getContext().updateAll();
   }

   @Override
   List<Parameter<?>> getDependencies() {
      return List.of(this.tableRef);
   }
}
