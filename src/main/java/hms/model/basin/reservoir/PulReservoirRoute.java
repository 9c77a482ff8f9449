/*
 * Routes inflow through a reservoir with the Modified Puls storage-indication method, carrying one
 * running storage-indication value (S/dt + O/2) from step to step. resetRouting and
 * distributeSoilFraction rebuild storageTable from the storage and outflow arrays and the
 * element's time interval. applyRouting or setRoutingState then choose an initial storage and use
 * it to seed currentStorage and the first outflow. updateRouting advances currentStorage,
 * interpolates outflow from storageTable and converts back to storage, writing the outflow and
 * storage series, plus elevation and area when those tables exist. storageTable must be built
 * before applyRouting, setRoutingState, updateRouting or onDataChange run, because each of them
 * reads it.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueType;
import hms.model.Descriptor;
import hms.model.ModelException;
import hms.model.ModelParameter;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class PulReservoirRoute
extends ReservoirEvent {
   private static final Logger LOG = Logger.getLogger(PulReservoirRoute.class.getName());
   /**
    * Reciprocal of the time step in seconds, set by updateStorageTable. For a 60-minute interval
    * it is 1 / (3600 * 1) = 1/3600.
    */
   private double timeFactor;
   /**
    * Storage divided by 1000 as last written to the storage series. It starts at the sentinel
    * -3.4028234663852886E38, which the routing code also uses for missing values.
    */
   private double storageValue;
   /**
    * Initial storage read from routing records. applyRouting uses it only on a cold start, after
    * readRoutingRecords has flagged the state as read, and only when it is not the sentinel.
    */
   private final ParameterValue initialStorageValue;
   /**
    * Running storage-indication value, in the same units as storageTable. applyRouting or
    * setRoutingState seed it, and updateRouting advances it once per step.
    */
   private double currentStorage;
   // storage indication values (S/dt + O/2) for each table row
   private double[] storageTable;
   /**
    * These are shared templates for the three initial-condition parameters. Each route copies them
    * for its basin's unit system, and createParameter copies them by name.
    */
   private static final ModelParameter elevationParameter = new ModelParameter(PulReservoirParameter.INITIAL_ELEVATION, new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
   private static final ModelParameter outflowParameter = new ModelParameter(PulReservoirParameter.INITIAL_OUTFLOW, new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
   private static final ModelParameter storageParameter = new ModelParameter(PulReservoirParameter.INITIAL_STORAGE, new ParameterValue(0.0, 100000000.0, 4, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"));
   /**
    * Filled by the static block at the end of the class, in elevation, outflow, storage order.
    */
   private static final List<Parameter<?>> parameters = new ArrayList();

   public PulReservoirRoute(Reservoir parentBasin, SimulationTimeSeries inflowTS, SimulationTimeSeries outflowTS) {
      super(parentBasin, inflowTS, outflowTS);
      // Each instance gets its own parameter copies, built from the static templates for the
      // basin's unit system.
      int rid = parentBasin.getUnitSystem();
      this.storageVariable = new ModelParameter(storageParameter, rid);
      this.elevationVariable = new ModelParameter(elevationParameter, rid);
      this.outflowVariable = new ModelParameter(outflowParameter, rid);
      this.setTimeStep(rid);
      // Storage stays at the sentinel until an initial condition or a routing step sets it.
      this.storageValue = -3.4028234663852886E38;
      this.initialStorageValue = new ParameterValue(ValueType.STORAGE, parentBasin.getIndex());
   }

   public PulReservoirRoute(PulReservoirRoute ptr, Reservoir parentBasin, SimulationTimeSeries inflowTS, SimulationTimeSeries outflowTS) {
      super(ptr, parentBasin, inflowTS, outflowTS);
      // The copy takes the source's last storage and a new ParameterValue built from the source's
      // saved initial storage.
      this.storageValue = ptr.storageValue;
      this.initialStorageValue = new ParameterValue(ptr.initialStorageValue);
   }

   @Override
   public RouteMethod getRouteMode() {
      return RouteMethod.MODIFIED_PULS;
   }

   @Override
   protected int loadTable() throws ModelException {
      int rstatus;
      if (this.tableType.equals(TableType.STORAGE_OUTFLOW)) {
         if ((rstatus = this.readStorageOutflowTable()) > 0) {
            this.resetElevationArray();
            this.resetAreaArray();
         }
      } else if (this.tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)) {
         if ((rstatus = this.readStorageOutflowTable()) > 0) {
            if ((rstatus = this.readElevationStorageTable()) > 0) {
               this.resetAreaArray();
            }
         }
      } else if (this.tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
         if ((rstatus = this.readStorageOutflowTable()) > 0) {
            if ((rstatus = this.readElevationStorageTable()) > 0) {
               rstatus = this.readElevationAreaTable();
            }
         }
      } else if (this.tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
         if ((rstatus = this.readStageFlowTable()) > 0) {
            rstatus = this.readElevationAreaTable();
         }
      } else {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41340, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         rstatus = -1;
      }
      return rstatus;
   }

   @Override
   public synchronized void setIndex(int basinIndex) {
      // Adds synchronization around the inherited behavior and changes nothing else.
      super.setIndex(basinIndex);
   }

   @Override
   public void resetRouting() {
      super.resetRouting();
      try {
         // Tables must be ensured first, because updateStorageTable reads the storage and outflow
         // arrays. A ModelException is rethrown wrapped in ModelException2.
         this.ensureTables();
         this.updateStorageTable();
      }
      catch (ModelException me) {
         throw new ModelException2(me);
      }
   }

   private void updateStorageTable() {
      // The time interval is in minutes. Interval / 60 gives hours, times 3600 gives seconds, and
      // the reciprocal is taken.
      this.timeFactor = 1.0 / (3600.0 * (this.getElement().getTimeInterval() / 60.0));
      double[] storageValues = this.getStorageArray();
      double[] outflowValues = this.getOutflowArray();
      int tableSize = storageValues.length;
      this.storageTable = new double[tableSize];
      for (int i = 0; i < tableSize; ++i) {
         // Storage indication is S/dt + O/2. For example, storage 7200 with a 60-minute interval
         // and outflow 10 gives 7200/3600 + 5 = 7.
         this.storageTable[i] = storageValues[i] * this.timeFactor + 0.5 * outflowValues[i];
         // Rows below 1.0E-5, negatives included, are set to exactly 0.
         if (!(this.storageTable[i] < 1.0E-5)) continue;
         this.storageTable[i] = 0.0;
      }
   }

   @Override
   protected void distributeSoilFraction(ValueArray results, double scaleFactor, LocalDateTime startTime, ValueArray timeSteps) {
      super.distributeSoilFraction(results, scaleFactor, startTime, timeSteps);
      // storageTable is rebuilt after the superclass step, so it matches the arrays as they stand
      // afterwards.
      this.updateStorageTable();
   }

   @Override
   public void onDataChange(TimeStep time) {
      double dS;
      if (this.currentStorage < this.storageTable[0]) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41348, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41348, args));
      }
      if (this.currentStorage > this.storageTable[this.storageTable.length - 1] && !this.allowsExtrapolation()) {
         Object[] args = new Object[]{this.getElement().getName(), time.getDateText()};
         ErrorProcessor.notifyError(41346, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41346, args));
      }
      double[] outflowTable = this.getOutflowArray();
      int tsize = this.storageTable.length;
      boolean inflOutflowSet = false;
      // This is the default when no table segment brackets currentStorage: the existing next
      // outflow is kept.
      double newOutflow = this.getSecondarySeries().getValueAfter(time);
      if (!this.allowsExtrapolation()) {
         // Finds the first row whose storage indication exceeds currentStorage and uses the
         // segment that ends at that row.
         for (int i = 1; i < tsize; ++i) {
            if (!(this.currentStorage < this.storageTable[i])) continue;
            // If outflow rises faster than storage indication on that segment (slope above 1), the
            // next inflow value becomes the outflow. The storage change is then reported as 0
            // below.
            if ((outflowTable[i] - outflowTable[i - 1]) / (this.storageTable[i] - this.storageTable[i - 1]) > 1.0) {
               newOutflow = this.getPrimarySeries().getValueAfter(time);
               inflOutflowSet = true;
               break;
            }
            // Linear interpolation within the segment. Rows with storage indication 0 and 10 and
            // outflows 0 and 4, with currentStorage 5, give fraction 0.5 and outflow 2.
            double outflowF = (this.currentStorage - this.storageTable[i - 1]) / (this.storageTable[i] - this.storageTable[i - 1]);
            newOutflow = outflowF * (outflowTable[i] - outflowTable[i - 1]) + outflowTable[i - 1];
            break;
         }
      } else {
         // With extrapolation allowed the table is skipped, and outflow follows the next inflow
         // value.
         newOutflow = this.getPrimarySeries().getValueAfter(time);
         inflOutflowSet = true;
      }
      // Negative outflows are clamped to 0, while the sentinel passes through unchanged.
      if (newOutflow < 0.0 && newOutflow != -3.4028234663852886E38) {
         newOutflow = 0.0;
      }
      if (!inflOutflowSet) {
         if (newOutflow == -3.4028234663852886E38) {
            dS = -3.4028234663852886E38;
         } else {
            // Recovers storage from storage indication as (SI - O/2) / timeFactor. With SI 7,
            // outflow 10 and timeFactor 1/3600 this is 2 * 3600 = 7200.
            dS = this.currentStorage - 0.5 * newOutflow;
            dS /= this.timeFactor;
         }
      } else {
         dS = 0.0;
      }
      this.getSecondarySeries().setValueAfter(time, newOutflow);
      // Storage is divided by 1000 before it is stored, so 7200 is recorded as 7.2.
      this.storageValue = dS /= 1000.0;
      this.getStorageSeries().setValueAfter(time, this.storageValue);
      double elevation = 0.0;
      if (this.hasElevationTable()) {
         elevation = this.lookupOutflowFromStorage(newOutflow);
         this.getElevationSeries().setValueAfter(time, elevation);
      }
      // The area lookup uses the elevation from above, which stays 0 when there is no elevation
      // table.
      if (this.hasAreaTable()) {
         double surfaceArea = this.lookupStorage(elevation);
         this.getAreaSeries().setValueAfter(time, surfaceArea);
      }
   }

   @Override
   public boolean usesLocalRouting() {
      return false;
   }

   @Override
   public Set<TableType> getAvailableTableTypes() {
      return Set.of(TableType.STORAGE_OUTFLOW, TableType.ELEVATION_STORAGE_OUTFLOW, TableType.ELEVATION_STORAGE_AREA_OUTFLOW, TableType.ELEVATION_AREA_OUTFLOW);
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public void setVariableEnabled(ModelParameter param, boolean fromDriver) {
      PulReservoirParameter pType;
      Descriptor desc = param.getDescriptor();
      // Each of the three Puls initial-condition parameters sets the whole route's enabled state
      // to fromDriver. UNDEFINED and other descriptors leave it unchanged.
      if (desc instanceof PulReservoirParameter && ((pType = (PulReservoirParameter)desc) == PulReservoirParameter.INITIAL_STORAGE || pType == PulReservoirParameter.INITIAL_OUTFLOW || pType == PulReservoirParameter.INITIAL_ELEVATION)) {
         this.setEnabled(fromDriver);
      }
   }

   @Override
   public void applyRouting(TimeStep time0, boolean coldStart) {
      if (coldStart && this.getRouteType() != this.getRouteMode()) {
         Object[] args = new Object[]{this.getRouteType().getDisplayName(), this.getElement().getName()};
         this.notifyError(41350, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         coldStart = false;
      }
      // Table data is refreshed before the storage and outflow arrays are fetched for this
      // initialization.
      this.refreshTableData();
      double[] tableStorage = this.getStorageArray();
      double[] tableOutflow = this.getOutflowArray();
      // Saved state wins on a cold start. Its stored value is used as is, because it is already in
      // the divided-by-1000 form.
      if (coldStart && this.isStateRead() && this.initialStorageValue.getDouble() != -3.4028234663852886E38) {
         this.storageValue = this.initialStorageValue.getHecDouble().value();
         this.getStorageSeries().setValue(time0, this.storageValue);
         this.changed = false;
      } else if (this.isOutflowEqualsInflow()) {
         // Uses the inflow at time0 as the initial outflow and interpolates storage from the
         // outflow-to-storage table at that value.
         double coldStorage = this.getPrimarySeries().getValueAt(time0);
         if (coldStorage == -3.4028234663852886E38) {
            // A missing inflow becomes 0 only when zero initial storage is allowed. Otherwise
            // error 41349 is reported.
            if (this.allowsZeroInitialStorage()) {
               coldStorage = 0.0;
            } else {
               Object[] args = new Object[]{this.getElement().getName()};
               ErrorProcessor.notifyError(41349, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               throw new ModelException2("Error in computing initial storage for reservoir " + this.getElement().getName());
            }
         }
         HecDouble f1 = new HecDouble(coldStorage);
         f1.setPrecision(4);
         HecDouble f2 = new HecDouble(tableOutflow[0]);
         f2.setPrecision(4);
         double xvalue = coldStorage;
         // If the inflow matches the first table outflow at precision 4, the exact table value is
         // looked up, so the point lands on the first row rather than just outside it.
         if (f1.equals(f2)) {
            xvalue = f2.value();
         }
         UnivariateInterpolator interpolator = this.interpolator();
         UnivariateFunction iroute = interpolator.interpolate(tableOutflow, tableStorage);
         try {
            coldStorage = iroute.value(xvalue);
         }
         catch (IllegalArgumentException e) {
            coldStorage = -3.4028234663852886E38;
         }
         if (coldStorage < 0.0) {
            Object[] args = new Object[]{this.getElement().getName()};
            ErrorProcessor.notifyError(41342, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(41342, args));
         }
         // storageValue holds storage divided by 1000, and the value is multiplied back by 1000
         // below.
         this.storageValue = coldStorage / 1000.0;
         this.getStorageSeries().setValue(time0, this.storageValue);
         this.changed = false;
      } else {
         // Otherwise the initial storage is interpolated from the user's initial elevation,
         // outflow or storage. Negative infinity means the value is below the table (41341), and
         // positive infinity means above it (41345).
         ReservoirVariable condition = this.getInitialVariable();
         ParameterValue cvalue = switch (condition) {
            case ELEVATION -> this.getElevationVariable().getValue();
            case OUTFLOW -> this.getOutflowVariable().getValue();
            case STORAGE -> this.getStorageVariable().getValue();
            default -> throw new IllegalArgumentException("Unknown initial condition: " + condition);
         };
         double coldStorage = this.interpolateValue(condition, cvalue);
         if (coldStorage == Double.NEGATIVE_INFINITY) {
            Object[] args = new Object[]{this.getElement().getName()};
            ErrorProcessor.notifyError(41341, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(41341, args));
         }
         if (coldStorage == Double.POSITIVE_INFINITY) {
            Object[] args = new Object[]{this.getElement().getName()};
            ErrorProcessor.notifyError(41345, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(41345, args));
         }
         this.storageValue = coldStorage / 1000.0;
         this.getStorageSeries().setValue(time0, this.storageValue);
         this.changed = false;
      }
      // The precision of the chosen initial parameter's rounded value decides how close storage
      // must be to the first table row to snap onto it. Precision 4 is used when no initial
      // variable matches.
      double coldStorage = this.storageValue * 1000.0;
      int precision = 4;
      if (this.initialVariable.equals(ReservoirVariable.ELEVATION)) {
         precision = this.getElevationVariable().getValue().getRoundedValue().precision();
      } else if (this.initialVariable.equals(ReservoirVariable.OUTFLOW)) {
         precision = this.getOutflowVariable().getValue().getRoundedValue().precision();
      } else if (this.initialVariable.equals(ReservoirVariable.STORAGE)) {
         precision = this.getStorageVariable().getValue().getRoundedValue().precision();
      }
      HecDouble f1 = new HecDouble(coldStorage);
      f1.setPrecision(precision);
      HecDouble f2 = new HecDouble(tableStorage[0]);
      f2.setPrecision(precision);
      if (f1.equals(f2)) {
         coldStorage = tableStorage[0];
      }
      if (this.hasElevationTable()) {
         double elevationV = this.lookupStageOutflow(coldStorage);
         this.getElevationSeries().setValue(time0, elevationV);
      }
      if (this.hasAreaTable()) {
         double areaV = this.lookupOutflow(coldStorage);
         this.getAreaSeries().setValue(time0, areaV);
      }
      // The first outflow is interpolated from storage at coldStorage. An out-of-range point or a
      // negative result raises 41347.
      doubleContainer sc = new doubleContainer();
      UnivariateInterpolator interpolator = this.interpolator();
      UnivariateFunction iroute = interpolator.interpolate(tableStorage, tableOutflow);
      try {
         sc.value = iroute.value(coldStorage);
      }
      catch (IllegalArgumentException e) {
         sc.value = -3.4028234663852886E38;
      }
      if (sc.value < 0.0) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41347, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41347, args));
      }
      doubleContainer sc2 = new doubleContainer();
      // currentStorage is seeded with the storage indication interpolated at the same storage, so
      // updateRouting starts from S/dt + O/2 rather than from raw storage.
      UnivariateFunction iroute2 = interpolator.interpolate(tableStorage, this.storageTable);
      try {
         sc2.value = iroute2.value(coldStorage);
      }
      catch (IllegalArgumentException e) {
         sc2.value = -3.4028234663852886E38;
      }
      if (sc2.value < 0.0) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41347, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41347, args));
      }
      this.currentStorage = sc2.value;
      this.getSecondarySeries().setValue(time0, sc.value);
   }

   @Override
   public double getOutflow(TimeStep time) {
      return this.getSecondarySeries().getValueAt(time);
   }

   @Override
   public double getInflow(TimeStep step) {
      return 0.0;
   }

   @Override
   public void setRoutingState(TimeStep step, ReservoirVariable cvar, ParameterValue cvalue) {
      double coldStorage = this.interpolateValue(cvar, cvalue);
      if (coldStorage == Double.NEGATIVE_INFINITY) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41341, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41341, args));
      }
      if (coldStorage == Double.POSITIVE_INFINITY) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41345, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41345, args));
      }
      double[] tableStorage = this.getStorageArray();
      double[] tableOutflow = this.getOutflowArray();
      this.storageValue = coldStorage / 1000.0;
      this.getStorageSeries().setValue(step, this.storageValue);
      if (this.hasElevationTable()) {
         double elevationV = this.lookupStageOutflow(coldStorage);
         this.getElevationSeries().setValue(step, elevationV);
      }
      if (this.hasAreaTable()) {
         double areaV = this.lookupOutflow(coldStorage);
         this.getAreaSeries().setValue(step, areaV);
      }
      doubleContainer sc = new doubleContainer();
      UnivariateInterpolator interpolator = this.interpolator();
      UnivariateFunction iroute = interpolator.interpolate(tableStorage, tableOutflow);
      try {
         sc.value = iroute.value(coldStorage);
      }
      catch (IllegalArgumentException e) {
         sc.value = -3.4028234663852886E38;
      }
      if (sc.value < 0.0) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41347, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41347, args));
      }
      doubleContainer sc2 = new doubleContainer();
      UnivariateFunction iroute2 = interpolator.interpolate(tableStorage, this.storageTable);
      try {
         sc2.value = iroute2.value(coldStorage);
      }
      catch (IllegalArgumentException e) {
         sc2.value = -3.4028234663852886E38;
      }
      if (sc2.value < 0.0) {
         Object[] args = new Object[]{this.getElement().getName()};
         ErrorProcessor.notifyError(41347, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(41347, args));
      }
      this.currentStorage = sc2.value;
      this.getSecondarySeries().setValue(step, sc.value);
   }

   @Override
   public synchronized void copyFrom(ReservoirEvent ptr) {
      // A null argument, or a route of another mode, is ignored, so only Modified Puls state is
      // copied.
      if (ptr != null && ptr.getRouteMode().equals(this.getRouteMode())) {
         super.copyFrom(ptr);
      }
   }

   @Override
   public int printRoute(PrintWriter writer) {
      super.printRoute(writer);
      writer.println("    Storage: " + this.storageValue);
      writer.println("  End Route:");
      return 0;
   }

   @Override
   public int readRoutingRecords(String paramName, List<ParsedLine> parsedLines) {
      // The route type is set from paramName before the comparison below, so the same records
      // decide both the type and which branch parses them.
      this.setRouteType(RouteMethod.fromName(paramName));
      if (this.getRouteType().equals(this.getRouteMode())) {
         // Scans unused lines. Storage fills initialStorageValue, EndRoute ends the scan, and both
         // are marked used so later readers skip them.
         for (ParsedLine pline : parsedLines) {
            if (pline.used) continue;
            if (pline.key.compareToIgnoreCase("Storage") == 0) {
               this.initialStorageValue.setFromText(pline.value, 2);
               pline.used = true;
               continue;
            }
            if (pline.key.compareToIgnoreCase("EndRoute") != 0) continue;
            pline.used = true;
            break;
         }
         // Marks the state as read even when no Storage line was present. applyRouting still
         // ignores a sentinel initial storage.
         this.setStateRead(true);
         return 0;
      }
      // Records for another route method are handed to the generic property parser instead.
      this.parseRoutingProperties(parsedLines);
      return 0;
   }

   @Override
   public void updateRouting(TimeStep currentTime) {
      double newOutflow;
      double dS;
      double outflow = this.getSecondarySeries().getValueAt(currentTime);
      double inflow = this.getPrimarySeries().getValueAt(currentTime);
      double lflow = this.getPrimarySeries().getValueAfter(currentTime);
      if (inflow == -3.4028234663852886E38 || lflow == -3.4028234663852886E38 || outflow == -3.4028234663852886E38) {
         this.currentStorage = -3.4028234663852886E38;
         newOutflow = -3.4028234663852886E38;
         dS = -3.4028234663852886E38;
      } else {
         // Negative inflows are passed to addSample and then treated as 0. The current inflow is
         // passed only when the minute of day is 1, the next inflow every time.
         if (inflow < 0.0) {
            if (currentTime.getMinuteOfDay() == 1) {
               this.addSample(inflow);
            }
            inflow = 0.0;
         }
         if (lflow < 0.0) {
            this.addSample(lflow);
            lflow = 0.0;
         }
         // For example, SI 7, outflow 5 and inflows 4 and 6 give 7 - 5 + (4 + 6)/2 = 7. Results
         // below 0 are clamped to 0.
         this.currentStorage = this.currentStorage - outflow + 0.5 * (inflow + lflow);
         if (this.currentStorage < 0.0) {
            this.currentStorage = 0.0;
         }
         // After the clamp, this error can only arise when the first storageTable row is above 0.
         if (this.currentStorage < this.storageTable[0]) {
            Object[] args = new Object[]{this.getElement().getName()};
            ErrorProcessor.notifyError(41348, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(41348, args));
         }
         if (this.currentStorage > this.storageTable[this.storageTable.length - 1] && !this.allowsExtrapolation()) {
            Object[] args = new Object[]{this.getElement().getName(), currentTime.getDateText()};
            ErrorProcessor.notifyError(41346, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.getOutflow(currentTime.getNext());
            throw new ModelException2(ErrorProcessor.getMessage(41346, args));
         }
         double[] outflowTable = this.getOutflowArray();
         UnivariateInterpolator interpolator = this.interpolator();
         // Outflow is interpolated against storage indication. An out-of-range point gives the
         // sentinel, which in turn makes storage the sentinel.
         UnivariateFunction iroute = interpolator.interpolate(this.storageTable, outflowTable);
         try {
            newOutflow = iroute.value(this.currentStorage);
         }
         catch (IllegalArgumentException e) {
            newOutflow = -3.4028234663852886E38;
         }
         if (newOutflow < 0.0 && newOutflow != -3.4028234663852886E38) {
            newOutflow = 0.0;
         }
         if (newOutflow == -3.4028234663852886E38) {
            dS = -3.4028234663852886E38;
         } else {
            dS = this.currentStorage - 0.5 * newOutflow;
            dS /= this.timeFactor;
         }
      }
      // Outflow, storage and the optional elevation and area are written for the step after
      // currentTime. Elevation and area are looked up from dS before it is divided by 1000.
      this.getSecondarySeries().setValueAfter(currentTime, newOutflow);
      this.storageValue = dS / 1000.0;
      this.getStorageSeries().setValueAfter(currentTime, this.storageValue);
      if (this.hasElevationTable()) {
         double elevation = this.lookupStageOutflow(dS);
         this.getElevationSeries().setValueAfter(currentTime, elevation);
      }
      if (this.hasAreaTable()) {
         double surfaceArea = this.lookupOutflow(dS);
         this.getAreaSeries().setValueAfter(currentTime, surfaceArea);
      }
   }

   @Override
   protected void applyValue(Parameter<?> param) {
      this.notifyParameterChanged(param);
      this.notifyInitialValueChanged(param);
   }

   @Override
   public int applyDoubleValue(Parameter<?> param, HecDouble value) {
      int n = 0;
      Descriptor desc = param.getDescriptor();
      if (desc instanceof PulReservoirParameter) {
         PulReservoirParameter rp = (PulReservoirParameter)desc;
         switch (rp) {
            case INITIAL_ELEVATION: {
               this.setInitialValueFromDouble(ReservoirVariable.ELEVATION, value);
               ++n;
               break;
            }
            case INITIAL_OUTFLOW: {
               this.setInitialValueFromDouble(ReservoirVariable.OUTFLOW, value);
               ++n;
               break;
            }
            case INITIAL_STORAGE: {
               this.setInitialValueFromDouble(ReservoirVariable.STORAGE, value);
               ++n;
               break;
            }
            default: {
               throw new IllegalArgumentException("parameter type = " + rp);
            }
         }
      }
      return n;
   }

   @Override
   public ParameterValue getValue(Parameter<?> param) {
      ParameterValue value = new ParameterValue();
      Descriptor desc = param.getDescriptor();
      if (desc instanceof PulReservoirParameter) {
         PulReservoirParameter rp = (PulReservoirParameter)desc;
         value = switch (rp) {
            case INITIAL_ELEVATION -> new ParameterValue(this.getElevationVariable().getValue());
            case INITIAL_OUTFLOW -> new ParameterValue(this.getOutflowVariable().getValue());
            case INITIAL_STORAGE -> new ParameterValue(this.getStorageVariable().getValue());
            default -> throw new IllegalArgumentException("parameter type = " + rp);
         };
      }
      return value;
   }

   @Override
   public ParameterOwner transform(ModelParameter param) {
      PulReservoirRoute owner = null;
      Descriptor desc = param.getDescriptor();
      if (desc instanceof PulReservoirParameter) {
         owner = this;
      }
      return owner;
   }

   @Override
   public List<Parameter<?>> getParameters() {
      ArrayList rParams = new ArrayList();
      switch (this.getInitialVariable()) {
         case ELEVATION: {
            rParams.add(this.getElevationVariable());
            break;
         }
         case OUTFLOW: {
            rParams.add(this.getOutflowVariable());
            break;
         }
         case STORAGE: {
            rParams.add(this.getStorageVariable());
            break;
         }
         default:
            break;
      }
      return rParams;
   }

   /**
    * Matches names case-insensitively against the static templates and returns a new
    * ModelParameter built from the match with the given order. An unknown name throws.
    */
   public static Parameter<?> createParameter(String paramName, int order) {
      for (Parameter param : parameters) {
         if (!param.getName().equalsIgnoreCase(paramName) || !(param instanceof ModelParameter)) continue;
         return new ModelParameter((ModelParameter)param, order);
      }
      throw new IllegalArgumentException(paramName + " is not a valid PulReservoirRoute parameter");
   }

   static {
      // Static initializers run in textual order, so the three templates already exist when they
      // are added here.
      parameters.add(elevationParameter);
      parameters.add(outflowParameter);
      parameters.add(storageParameter);
   }
}
