/*
 * Abstract base for the transform step of one subbasin. It holds the subbasin, a direct-runoff
 * SimulationTimeSeries that getStore builds on first use, enabled and pending flags, and a
 * listener list. Parameter edits run under a lock and notify only after it is released. Subclasses
 * supply the step computation, parameter lists and file parsing, and many public methods here just
 * forward to those hooks or to empty defaults. Protected numeric helpers build a unit hydrograph
 * from lag and storage values, measure its peak, iterate both values toward targets, and convolve
 * a kernel with stored flows.
 */
package hms.model.basin.transform;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueFilter;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.ExtendedSimulationTimeSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialized with "method" first; which values are written is decided by ValueFilter through the
 * custom include rule.
 */
@JsonPropertyOrder({"method"})
@JsonInclude(
   value = JsonInclude.Include.CUSTOM,
   valueFilter = ValueFilter.class
)
public abstract class Transform implements ParameterOwner {
   // Set with subbasin from the same constructor argument and cleared with it in dispose;
   // getStore, getBasin and every error report read this one.
   protected Subbasin basin;
   /** The same subbasin as basin, under the name the method classes read. */
   protected Subbasin subbasin;
   // Null until getStore first runs, and reset to null by dispose, so the next getStore call
   // builds a fresh series.
   private SimulationTimeSeries store;
   // Starts true; setEnabled and applyEnabled overwrite it and isEnabled reads it.
   private boolean enabled;
   // Starts false; skipTransformLines is the only shown code that sets it, always back to false.
   private boolean pending;
   // Separate from getTransformMethod, which in this class returns UNSPECIFIED_TRANSFORM without
   // reading this field.
   private TransformMethod transformType;
   // Guards the read-compare-write of a parameter in updateParameterValue and setParameterValue;
   // it is released before any change notification goes out.
   ReentrantLock lock;
   // Every access synchronizes on the list itself, and readers take a copy under that lock before
   // calling observers.
   protected final List<TransformObserver> listeners;

   public Transform(Subbasin subbasin) {
      this.basin = subbasin;
      this.subbasin = subbasin;
      this.enabled = true;
      this.pending = false;
      this.transformType = TransformMethod.UNSPECIFIED_TRANSFORM;
      this.lock = new ReentrantLock();
      // Raw ArrayList; thread safety comes only from the synchronized blocks around each use.
      this.listeners = new ArrayList();
   }

   public Transform(Transform source, Subbasin destination) {
      // The source transform is not read here; only the destination subbasin is used.
      this(destination);
   }

   // Takes the unit system from the subbasin and applies it to the store as both the output
   // setting and the applied conversion. It then attaches the run's results manager, so the
   // subbasin and its run must be set.
   public void refreshStore() {
      int unitSystem = this.getBasin().getUnitSystem();
      this.getStore().setOutputUnitSystem(unitSystem);
      this.getStore().applyOutputUnitSystem(unitSystem);
      this.getStore().setResultsManager(this.getBasin().getRun().getResultsManager());
   }

   public abstract void setTimeStepEnabled(TimeStep timeStep, boolean useSavedState);

   @JsonIgnore
   public abstract double getSeriesValue(TimeStep timeStep);

   public abstract void copyFrom(Transform source);

   public abstract int indexOf(TimeStep timeStep);

   public void postProcess() {
      // The buffer refresh comes first, so boundary observers notified below see the refreshed
      // results.
      this.getStore().refreshBuffer();
      if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(this.getTransformMethod())) {
         // The cast assumes a 2-D diffusion wave transform is also a BasinParameters; any other
         // subclass reporting that method would fail here.
         Iterator iterator = ((BasinParameters)this).getMesh().getBoundaryList().iterator();

         while(iterator.hasNext()) {
            TwoDConnection connection = (TwoDConnection)iterator.next();
            connection.fireResultsChanged();
         }
      }

   }

   public void prepare() {
   }

   // Clears the references first, then detaches observers from a snapshot, because an observer's
   // detach may call removeListener and change the live list mid-iteration.
   public void dispose() {
      this.basin = null;
      this.subbasin = null;
      this.store = null;
      if ((this.listeners != null) && (this.listeners.size() > 0)) {
         synchronized(this.listeners) {
            Iterator iterator = (new ArrayList(this.listeners)).iterator();

            while(iterator.hasNext()) {
               TransformObserver observer = (TransformObserver)iterator.next();
               observer.detach();
            }

            // Clearing after the loop drops any observers that did not remove themselves during
            // detach.
            this.listeners.clear();
         }
      }

   }

   public void addListener(TransformObserver observer) {
      synchronized(this.listeners) {
         this.listeners.add(observer);
      }
   }

   public void removeListener(TransformObserver observer) {
      synchronized(this.listeners) {
         this.listeners.remove(observer);
      }
   }

   // Returns 0 without touching the value when the stored and new values match in both precision
   // and value. So 1.50 with two digits replacing 1.5 with one digit still counts as a change.
   // Otherwise it returns the setter's status, and notification fires even when that status is not
   // 0.
   protected int updateParameterValue(Parameter<ParameterValue> parameter, HecDouble rhs) {
      boolean notify = false;
      this.lock.lock();

      try {
         HecDouble origional = parameter.getValue().getHecDouble();
         if ((origional.precision() == rhs.precision()) && origional.equals(rhs)) {
            return 0;
         }

         int status = parameter.getValue().setHecDouble(rhs);
         notify = true;
         return status;
      } finally {
         this.lock.unlock();
         // Runs in finally after unlock, so listeners reached through notifyParameterChanged never
         // run while the lock is held.
         if (notify) {
            this.notifyParameterChanged(parameter);
         }

      }
   }

   // Returns 0 whether or not parse reports a change and notifies only when it does. A
   // NumberFormatException returns -3 with no notification.
   protected int setParameterValue(Parameter<ParameterValue> parameter, String name) {
      boolean notify = false;
      this.lock.lock();

      try {
         if (parameter.parse(name)) {
            notify = true;
         }

         return 0;
      } catch (NumberFormatException e) {
         return -3;
      } finally {
         this.lock.unlock();
         if (notify) {
            this.notifyParameterChanged(parameter);
         }

      }
   }

   // This method and the four overloads below are thin aliases that pass straight to
   // updateParameterValue or setParameterValue, depending on whether a HecDouble or a String is
   // given.
   protected int setParameterFromValue(Parameter<ParameterValue> parameter, HecDouble value) {
      return this.updateParameterValue(parameter, value);
   }

   protected int setParameterFromString(Parameter<ParameterValue> parameter, String text) {
      return this.setParameterValue(parameter, text);
   }

   protected int assignParameter(Parameter<ParameterValue> parameter, HecDouble value) {
      return this.updateParameterValue(parameter, value);
   }

   protected int assignParameter(Parameter<ParameterValue> parameter, String text) {
      return this.setParameterValue(parameter, text);
   }

   @SuppressWarnings("unchecked")
   public int applyValue(Parameter<?> parameter, HecDouble value) {
      // The unchecked cast lets any parameter type through, so it only works for parameters whose
      // value is a ParameterValue.
      return this.updateParameterValue((Parameter<ParameterValue>) parameter, value);
   }

   protected int findIndex(Parameter<ParameterValue> parameter, String text) {
      return this.setParameterValue(parameter, text);
   }

   protected abstract void notifyParameterChanged(Parameter<?> parameter);

   // Marks the subbasin modified before notifying. It copies the list under the lock and calls
   // onDetached outside it, so an observer may add or remove listeners from its callback.
   protected void notifyListeners() {
      this.basin.markModified();
      List copy;
      synchronized(this.listeners) {
         copy = new ArrayList(this.listeners);
      }

      Iterator iterator = copy.iterator();

      while(iterator.hasNext()) {
         TransformObserver observer = (TransformObserver)iterator.next();
         observer.onDetached();
      }

   }

   // The subbasin hears about the parameter first, then the transform's own observers.
   protected void commit(Parameter<?> modified) {
      this.basin.notifyParameterChanged(modified);
      this.notifyListeners();
   }

   // Returns a snapshot; changes to the returned list do not affect the registered observers.
   protected List<TransformObserver> getListeners() {
      synchronized(this.listeners) {
         return new ArrayList(this.listeners);
      }
   }

   public void addData(String path, String branch, String name) {
      // The third location part is always the default tag from DataUtil; callers supply only the
      // other three parts.
      this.getStore().setLocation(path, branch, DataUtil.getDefaultTag(), name);
   }

   public void setTimeRange(LocalDateTime startTime, LocalDateTime endTime, int timestep) {
      this.getStore().setTimeWindow(startTime, endTime, timestep);
   }

   /** Sets the record path parts of the direct runoff series (the form the subbasin calls). */
   public void setTimeWindow(String aPart, String bPart, String fPart) {
      this.addData(aPart, bPart, fPart);
   }

   /** The series-valued parameters follow the new time interval, in minutes. */
   public void setTimeInterval(int minutes) {
      // Only ModelParameter instances take the interval; other parameters from getSeriesList are
      // skipped.
      for (Parameter<?> p : this.getParameters()) {
         if (p instanceof ModelParameter) {
            ((ModelParameter) p).setTimeInterval(minutes);
         }
      }
   }

   /** The direct runoff series, whose time window the callers set. */
   @JsonIgnore
   public SimulationTimeSeries getModel() {
      return this.getStore();
   }

   protected void notifyError(int errorCode, Object[] arguments, ErrorLevel level, ErrorDestination errorDestination) {
      this.getBasin().notifyError(errorCode, arguments, level, errorDestination);
   }

   @JsonIgnore
   public Subbasin getBasin() {
      return this.basin;
   }

   protected Project2 getProject() {
      // The project is the subbasin's run, so this needs a subbasin that has one.
      return this.getBasin().getRun();
   }

   @JsonGetter("method")
   public TransformMethod getTransformMethod() {
      // Subclasses override this to report their method; serialization, summaries and isGridded
      // all depend on the override.
      return TransformMethod.UNSPECIFIED_TRANSFORM;
   }

   @JsonIgnore
   public abstract boolean isActive();

   // Lazily builds the store on first call. An extended series is used when the subbasin asks for
   // one, otherwise a plain one, both as instantaneous values with the same conversion between
   // M3/S and CFS. The record type is fixed to direct runoff. It reads basin, so it must not be
   // called after dispose.
   public SimulationTimeSeries getStore() {
      if (this.store == null) {
         // The factor is taken once per store, from the two unit codes given to UnitConversion.
         double conversionFactor = UnitConversion.getFactor(120, 220);
         if (this.basin.usesExtendedStore()) {
            this.store = new ExtendedSimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", conversionFactor));
         } else {
            this.store = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", conversionFactor));
         }

         this.store.setRecordType(SeriesKind.DIRECT_RUNOFF);
      }

      return this.store;
   }

   public void setValue(TimeStep timeStep, double value) {
      this.getStore().setValue(timeStep, value);
   }

   void setValueAfter(TimeStep timeStep, double value) {
      this.getStore().setValueAfter(timeStep, value);
   }

   public synchronized void setUnitSystem(int systemId) {
   }

   @JsonIgnore
   public List<HmsTimeSeries> getOutputSeries() {
      List results = new ArrayList();
      HmsTimeSeries series = this.getStore().getSeries();
      if (series != null) {
         series.setDataState(SeriesType.of(SeriesKind.DIRECT_RUNOFF));
         results.add(series);
      }

      return results;
   }

   @JsonIgnore
   public List<SeriesType> getOutputTypes() {
      // A fresh one-element list each call, matching the single series getOutputSeries can return.
      List types = new ArrayList();
      types.add(SeriesType.of(SeriesKind.DIRECT_RUNOFF));
      return types;
   }

   public void setDataSource(DataSource2 dataSource) {
   }

   public void addInputPaths(DataSource2 dataSource) {
      // Both data-source hooks end in setDataSource, which does nothing unless overridden.
      this.setDataSource(dataSource);
   }

   protected void refreshBasin() {
      this.getBasin().refresh();
   }

   public int getPriority() {
      return 0;
   }

   // Writes a blank line, then the method name with a five-space indent.
   public synchronized void printSummary(PrintWriter printWriter) {
      printWriter.println();
      printWriter.println("     Transform: " + this.getTransformMethod().toString());
   }

   public abstract void writeSummary(TreeNode parent);

   public abstract void loadSummary(TreeNode parent);

   protected ContainerNode createSummaryBlock() {
      // The block is named "Transform" so readSummaryBlock can find it again by that child name;
      // its label carries the method name.
      ContainerNode block = new ContainerNode("Transform");
      block.setLabel(this.getTransformMethod().toString());
      return block;
   }

   protected ContainerNode readSummaryBlock(TreeNode tree) {
      // The cast assumes the child named "Transform" was written by createSummaryBlock as a
      // ContainerNode.
      return (ContainerNode)tree.getChild("Transform");
   }

   protected boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void applyEnabled(ModelParameter input, boolean enabled) {
      this.setEnabled(enabled);
   }

   protected void setPending(boolean pending) {
      this.pending = pending;
   }

   protected TransformMethod getTransformType() {
      return this.transformType;
   }

   protected void setTransformType(TransformMethod transformType) {
      this.transformType = transformType;
   }

   public int printDetails(PrintWriter writer) {
      writer.println("  Transform: " + this.getTransformMethod().toString());
      return 0;
   }

   public abstract int parseTransform(String methodName, List<ParsedLine> lines);

   // Marks the remaining lines of this transform block, up to "EndTransform", as consumed
   protected void skipTransformLines(List<ParsedLine> lines) {
      Iterator iterator = lines.iterator();

      while(iterator.hasNext()) {
         ParsedLine line = (ParsedLine)iterator.next();
         // Lines already marked used are passed over untouched. The first unused EndTransform is
         // consumed and ends the scan, and with no such line every unused line is consumed.
         // Pending is cleared either way.
         if (!line.used) {
            if (line.key.equalsIgnoreCase("EndTransform")) {
               line.used = true;
               break;
            }

            line.used = true;
         }
      }

      this.setPending(false);
   }

   public abstract void parseLines(List<ParsedLine> lines);

   public void applyTimeStep(TimeStep timeStep) {
   }

   public void refreshTimeStep(TimeStep timeStep) {
      this.applyTimeStep(timeStep);
   }

   public int addData(String path, String name, PairedDataType type) {
      return 0;
   }

   public int addData(String name, PairedDataType type) {
      return 0;
   }

   public int addData(String path, String name, GageType type) {
      return 0;
   }

   public int addData(String name, GageType type) {
      return 0;
   }

   public int addData(String path, String name, DataType type) {
      return 0;
   }

   public int addData(String name, DataType type) {
      return 0;
   }

   // Convolves the kernel with the stored flows; -3.4028234663852886E38 marks a missing value
   protected int convolveResponse(int kOrd, double[] kernel, double[] surfaceFlow, double[] currFlow, int numCurrFlows, double[] storedFlow, int numExcessRouted, double[] excessRouted) {
      // When the output array is too short, both first slots get the missing marker and -1 is
      // returned before any other slot is written.
      if (numExcessRouted < numCurrFlows + 1) {
         excessRouted[0] = -3.4028234663852886E38;
         currFlow[0] = -3.4028234663852886E38;
         Object[] arguments = new Object[]{this.basin.getName()};
         ErrorProcessor.notifyError(42402, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      } else {
         excessRouted[0] = surfaceFlow[0];

         int last;
         int i;
         for(last = 1; last <= numCurrFlows; ++last) {
            // Below kOrd the sum starts from the surface flow and uses every earlier stored flow.
            // At or beyond kOrd it starts from 0 and uses only the kOrd − 1 most recent stored
            // flows.
            if (last < kOrd) {
               excessRouted[last] = surfaceFlow[last];

               for(i = 1; i <= last; ++i) {
                  if (excessRouted[last] == -3.4028234663852886E38) {
                     excessRouted[last] = -3.4028234663852886E38;
                  } else if (storedFlow[last - i] == -3.4028234663852886E38) {
                     excessRouted[last] = -3.4028234663852886E38;
                  } else {
                     excessRouted[last] += kernel[i] * storedFlow[last - i];
                  }
               }
            } else {
               excessRouted[last] = 0.0;

               for(i = kOrd - 1; i > 0; --i) {
                  if (excessRouted[last] == -3.4028234663852886E38) {
                     excessRouted[last] = -3.4028234663852886E38;
                  } else if (storedFlow[last - i] == -3.4028234663852886E38) {
                     excessRouted[last] = -3.4028234663852886E38;
                  } else {
                     excessRouted[last] += kernel[i] * storedFlow[last - i];
                  }
               }
            }
         }

         // Carries forward the contribution of the newest stored flows, walking last backward from
         // numCurrFlows − 1. This branch takes kOrd − 1 of them, while the other branch first
         // seeds currFlow with the unused tail of surfaceFlow and then takes all numCurrFlows.
         if (kOrd < numCurrFlows) {
            last = numCurrFlows - 1;

            for(i = 1; i < kOrd; ++i) {
               for(int j = 0; j < kOrd; ++j) {
                  try {
                     if (currFlow[j] == -3.4028234663852886E38) {
                        currFlow[j] = -3.4028234663852886E38;
                     } else if (kernel[i + j] == -3.4028234663852886E38) {
                        currFlow[j] = currFlow[j];
                     } else if (storedFlow[last] == -3.4028234663852886E38) {
                        currFlow[j] = currFlow[j];
                     } else {
                        currFlow[j] += kernel[i + j] * storedFlow[last];
                     }
                  } catch (ArrayIndexOutOfBoundsException e) {
                     break;
                  }
               }

               --last;
            }
         } else {
            // Copies surfaceFlow from index numCurrFlows to its end into the start of currFlow, so
            // currFlow must be at least that long.
            if (surfaceFlow.length - numCurrFlows >= 0) {
               System.arraycopy(surfaceFlow, numCurrFlows, currFlow, 0, surfaceFlow.length - numCurrFlows);
            }

            last = numCurrFlows - 1;

            for(i = 1; i <= numCurrFlows; ++i) {
               for(int j = 0; j < kOrd; ++j) {
                  try {
                     if (currFlow[j] == -3.4028234663852886E38) {
                        currFlow[j] = -3.4028234663852886E38;
                     } else if (kernel[i + j] == -3.4028234663852886E38) {
                        currFlow[j] = currFlow[j];
                     } else if (storedFlow[last] == -3.4028234663852886E38) {
                        currFlow[j] = currFlow[j];
                     } else {
                        currFlow[j] += kernel[i + j] * storedFlow[last];
                     }
                  } catch (ArrayIndexOutOfBoundsException e) {
                     break;
                  }
               }

               --last;
            }
         }

         return 0;
      }
   }

   // Sizes the kernel for a timeStep given in minutes. It is the steps until the lag mean, plus
   // the steps for storage decay to fall to 0.005, plus 2. Example: 60 minutes, meanKTime 2.5 and
   // kNWS 1.5 give n1 3 and decRatio 0.5, and log10(0.005)/log10(0.5) ≈ 7.64 truncates to 7, so
   // KOrd is 12.
   protected int computeTimeStep(int timeStep, double meanKTime, double kNWS, intContainer KOrd) {
      // Stays -1 when kNWS is not positive, so callers can tell the failure from the value as well
      // as the -1 return.
      KOrd.value = -1;
      double timeStepHr = (double)timeStep / 60.0;
      int n1 = (int)(meanKTime / timeStepHr) + 1;
      if (kNWS <= 0.0) {
         Object[] arguments = new Object[]{this.basin.getName()};
         ErrorProcessor.notifyError(45904, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      } else {
         // The decay ratio is 0 whenever kNWS/timeStepHr is 0.5 or less, and then only the lag
         // steps plus 2 are used.
         double decRatio = 1.0 - 1.0 / (Math.max(kNWS / timeStepHr, 0.5) + 0.5);
         if (decRatio > 0.0) {
            KOrd.value = n1 + (int)(Math.log10(0.005) / Math.log10(decRatio)) + 2;
         } else {
            KOrd.value = n1 + 2;
         }

         return 0;
      }
   }

   // Builds a unit graph into computedGraph, with compKOrd giving how many ordinates are used. The
   // cumulative inflow curve is taken at kOrd points, differenced into increments, routed through
   // linear storage until 99.5% of the volume has left, and finally rescaled to the full volume.
   // It returns -1 on error and 0 otherwise.
   protected int computeUnitHydrograph(int timeStep, double meanKTime, double kNWS, double area, boolean usePercCurve, DataObserver unitGraphTable, int degree, intContainer compKOrd, doubleArrayContainer computedGraph) {
      int n = 0;
      double timeStepHr = (double)timeStep / 60.0;
      double xO_TP = meanKTime / timeStepHr;
      double xKO_TP = kNWS / timeStepHr;
      int kOrd = (int)xO_TP + 1;
      // A lag shorter than one step is raised to exactly one step (kOrd 2) with a warning, so the
      // curve always has at least one rising increment.
      if (kOrd < 2) {
         xO_TP = 1.0;
         kOrd = (int)xO_TP + 1;
         ParameterValue stepValue = new ParameterValue();
         stepValue.setValue(timeStepHr, 4);
         Object[] arguments = new Object[]{stepValue.toString(), this.basin.getName()};
         ErrorProcessor.notifyError(42403, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      // Storage below half a step is raised to half a step with a warning that reports that length
      // in hours to three decimals.
      if (xKO_TP < 0.5) {
         xKO_TP = 0.5;
         NumberFormat numberFormat = NumberFormat.getNumberInstance(DataUtil.getLocale());
         numberFormat.setMaximumFractionDigits(3);
         Object[] arguments = new Object[]{numberFormat.format(0.5 * timeStepHr), this.basin.getName()};
         ErrorProcessor.notifyError(42404, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      // degree is the capacity of computedGraph; kOrd + 1 cumulative points must fit, so kOrd
      // equal to degree is already an error.
      if (kOrd >= degree) {
         Object[] arguments = new Object[]{this.basin.getName()};
         ErrorProcessor.notifyError(42405, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      } else {
         double ratio;
         int LF;
         int k;
         double diff;
         double dPrime;
         if (usePercCurve) {
            if (unitGraphTable == null) {
               Object[] arguments = new Object[]{this.basin.getName()};
               ErrorProcessor.notifyError(42411, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               return -1;
            }

            if (!unitGraphTable.getType().equals(PairedDataType.PERCENT_TABLE)) {
               Object[] arguments = new Object[]{this.basin.getName()};
               ErrorProcessor.notifyError(42412, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               return -1;
            }
         }

         computedGraph.setSize(degree);
         // The runoff volume per step. Example: area 36 with a 60-minute step gives 36 / 3.6 = 10.
         double totalRunoff = area / (3.6 * timeStepHr);
         // Cumulative inflow curve, either from the percentage table or the built-in curve
         if (usePercCurve) {
            // Table x values are scaled by the largest x and y values divided by the largest y,
            // both from the same table index 2, so the table is read as a fraction of its own
            // range.
            ratio = unitGraphTable.getMaxX(2);
            dPrime = unitGraphTable.getMaxY(2);

            for(LF = 0; LF < kOrd; ++LF) {
               diff = (double)LF / xO_TP;
               double percCurveValue = unitGraphTable.interpolateY(ratio * diff, 2);
               diff = percCurveValue / dPrime;
               computedGraph.array[LF] = totalRunoff * diff;
            }
         } else {
            for(LF = 0; LF < kOrd; ++LF) {
               ratio = (double)LF / xO_TP;
               ratio = unitHydrographFraction(ratio);
               computedGraph.array[LF] = totalRunoff * ratio;
            }
         }

         // The point after the curve is pinned at the full volume, so the increments always add up
         // to totalRunoff. Example: lag 2 steps, volume 10 gives cumulative 0, 5, 10, 10 and
         // increments 0, 5, 5, 0.
         computedGraph.array[kOrd] = totalRunoff;

         // Turn cumulative values into per-step increments
         for(LF = kOrd; LF > 0; --LF) {
            computedGraph.array[LF] -= computedGraph.array[LF - 1];
         }

         // Route the increments through linear storage
         ratio = 1.0 / (xKO_TP + 0.5);
         // ratio and dPrime split each step between new inflow and carried storage. Example:
         // storage 1.5 steps gives ratio 0.5 and dPrime 0.5.
         dPrime = 1.0 - ratio;
         diff = computedGraph.array[0];
         // The first ordinate is the first increment divided by the storage length; with the
         // built-in curve that increment is 0.
         computedGraph.array[0] = diff / xKO_TP;
         double hyd1 = computedGraph.array[0];
         double total = computedGraph.array[0];
         compKOrd.value = degree;

         for(k = 1; k < degree; ++k) {
            double hyd2;
            if (k <= kOrd) {
               // Past kOrd no inflow remains and the outflow only decays by dPrime each step.
               hyd2 = computedGraph.array[k] * ratio + hyd1 * dPrime;
            } else {
               hyd2 = hyd1 * dPrime;
            }

            // Each ordinate is the average of the outflow at the start and end of the step.
            diff = 0.5 * (hyd1 + hyd2);
            computedGraph.array[k] = diff;
            total += diff;
            // Stops once 99.5% of the volume is out and zeroes the next slot if one exists.
            // Without the stop, compKOrd stays at degree.
            if (total > 0.995 * totalRunoff) {
               compKOrd.value = k + 1;
               if (compKOrd.value < degree) {
                  computedGraph.array[k + 1] = 0.0;
               }
               break;
            }

            hyd1 = hyd2;
         }

         double sumRatio = total / totalRunoff;
         // Only a warning is raised: a graph cut off by degree below 97% of the volume is still
         // scaled up below.
         if (sumRatio < 0.97) {
            Object[] arguments = new Object[]{this.basin.getName()};
            ErrorProcessor.notifyError(42406, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }

         // Scale so the graph holds the full runoff volume
         dPrime = totalRunoff / total;

         for(int l = 0; l < compKOrd.value; ++l) {
            // Missing-marker ordinates become 0 rather than being scaled.
            if (computedGraph.array[l] == -3.4028234663852886E38) {
               computedGraph.array[l] = 0.0;
            } else {
               computedGraph.array[l] *= dPrime;
            }
         }

         // n is never changed from 0, so success always returns 0.
         return n;
      }
   }

   // Dimensionless cumulative curve against time over lag: √2·r^1.5 up to 0.5, 1 − √2·(1 − r)^1.5
   // up to 1, clamped to 0 and 1 outside. Both halves give 0.5 at r = 0.5. Example: r 0.25 gives
   // 1.41421356 × 0.125 ≈ 0.177.
   protected double unitHydrographFraction(double ratioTimeTp) {
      double xC = 1.41421356;
      if (ratioTimeTp <= 0.0) {
         return 0.0;
      } else if (ratioTimeTp < 0.5) {
         return xC * Math.pow(ratioTimeTp, 1.5);
      } else {
         return ratioTimeTp < 1.0 ? 1.0 - xC * Math.pow(1.0 - ratioTimeTp, 1.5) : 1.0;
      }
   }

   // Sets nTLag to a step count from the lag and xTLHat, for a timeStep in minutes, and always
   // returns 0. Example: 60 minutes, tLag 2 and xTLHat 0.5 give TLHat 2.5, then max(8.5 × 2.5,
   // 8.75) = 21.25, so nTLag = 21 + 2 = 23.
   protected int computeLagCount(int timeStep, double tLag, double xTLHat, intContainer nTLag) {
      double timeStepHr = (double)timeStep / 60.0;
      double TLHat = Math.max(timeStepHr / 2.0 + tLag, timeStepHr);
      double Xl = Math.max(Math.max(18.0 - 19.0 * xTLHat, 3.25) * TLHat, 17.5 - 17.5 * xTLHat);
      nTLag.value = (int)(Xl / timeStepHr) + 2;
      return 0;
   }

   // Searches for a lag and storage whose unit graph reproduces the target lag tLag and target
   // ratio rhs within ±0.5%. Each pass rebuilds the graph, measures it with computePeakRatio and
   // rescales whichever value is off. It gives up after 40 passes with a warning, keeping the last
   // graph.
   protected int computeHydrographSeries(int timeStep, double tLag, double rhs, double area, boolean usePercCurve, DataObserver unitGraphTable, int degree, intContainer nKOrd, doubleArrayContainer computedGraph, doubleContainer computedTLag, doubleContainer computedKNWS) {
      double timeStepHr = (double)timeStep / 60.0;
      int iter = 0;
      doubleContainer tScratch = new doubleContainer(tLag);
      doubleContainer rhsScratch = new doubleContainer(rhs);
      computedTLag.value = tLag;
      // The storage search starts from the target lag value, not from rhs.
      computedKNWS.value = tLag;

      boolean isValid;
      int errNo;
      // Adjust lag and storage until the computed graph matches the targets, at most 40 passes
      do {
         isValid = true;

         if (computeUnitHydrograph(timeStep, computedTLag.value, computedKNWS.value, area, usePercCurve, unitGraphTable, degree, nKOrd, computedGraph) != 0) {
            Object[] arguments = new Object[]{this.basin.getName()};
            ErrorProcessor.notifyError(42408, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
         }

         // The scratch values passed in are only outputs here; computePeakRatio overwrites both
         // before they are read.
         errNo = computePeakRatio(timeStep, area, nKOrd.value, computedGraph.array, tScratch, rhsScratch);
         if (errNo != 0) {
            Object[] arguments = new Object[]{this.basin.getName()};
            ErrorProcessor.notifyError(42408, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
         }

         double LF = rhs / rhsScratch.value;
         if (LF < 0.995 || LF > 1.005) {
            // A measured ratio that is too small (LF above 1) shrinks the storage; it is never
            // allowed below half a step.
            computedKNWS.value /= LF;
            if (computedKNWS.value < 0.5 * timeStepHr) {
               computedKNWS.value = 0.5 * timeStepHr;
            }

            isValid = false;
         }

         double diff = tLag / tScratch.value;
         if (diff < 0.995 || diff > 1.005) {
            // Both corrections can happen in one pass; the lag is scaled toward the target and
            // kept at least one step.
            computedTLag.value *= diff;
            if (computedTLag.value < timeStepHr) {
               computedTLag.value = timeStepHr;
            }

            isValid = false;
         }
      } while(!isValid && ++iter < 40);

      // The warning reports the two targets and the two last measured values, with five decimals
      // in US format.
      if (!isValid) {
         Object[] arguments = new Object[]{this.basin.getName(), null, null, null, null};
         NumberFormat format = NumberFormat.getInstance(Locale.US);
         format.setMinimumFractionDigits(5);
         format.setMaximumFractionDigits(5);
         arguments[1] = format.format(tLag);
         arguments[2] = format.format(rhs);
         arguments[3] = format.format(tScratch.value);
         arguments[4] = format.format(rhsScratch.value);
         ErrorProcessor.notifyError(42409, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      // Every nonzero result has already returned, so reaching here gives 0.
      return errNo;
   }

   // Measures a unit graph of nKOrd ordinates. It returns -1, -2 or -3 for too few ordinates, no
   // array, or a missing marker. Otherwise it writes the refined peak time scaled to hours into
   // xTPC and the peak ratio into rhsNWS. Example: ordinates 0, 4, 6, 5 with a 60-minute step give
   // peak time 2.25 and xTPC 1.5 × 1.048 = 1.572.
   protected int computePeakRatio(int timeStep, double area, int nKOrd, double[] unitGraph, doubleContainer xTPC, doubleContainer rhsNWS) {
      if (nKOrd <= 1) {
         Object[] arguments = new Object[]{this.basin.getName()};
         ErrorProcessor.notifyError(42407, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      } else if (unitGraph == null) {
         Object[] arguments = new Object[]{this.basin.getName()};
         ErrorProcessor.notifyError(42407, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -2;
      } else {
         for(int counter = 0; counter < nKOrd; ++counter) {
            if (unitGraph[counter] == -3.4028234663852886E38) {
               Object[] arguments = new Object[]{this.basin.getName()};
               ErrorProcessor.notifyError(42407, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               return -3;
            }
         }

         double q2Real = unitGraph[0];
         int kMax = 0;

         // The strict comparison keeps the first of equal peaks.
         for(int i = 1; i < nKOrd; ++i) {
            if (unitGraph[i] > q2Real) {
               q2Real = unitGraph[i];
               kMax = i;
            }
         }

         // Refine the peak position from the neighbouring ordinates
         double peakTime = kMax;
         // Each branch moves the peak up to half a step toward its larger neighbour; equal
         // neighbours leave it on the ordinate. The refinement reads the ordinate after the peak,
         // so the array must hold one slot beyond kMax.
         if (kMax <= 1) {
            peakTime = 1.5 - (unitGraph[1] - unitGraph[2]) / (0.5 * unitGraph[1]);
         } else if (unitGraph[kMax - 1] < unitGraph[kMax + 1]) {
            peakTime = peakTime + 0.5 - 0.5 * (unitGraph[kMax] - unitGraph[kMax + 1]) / (unitGraph[kMax] - unitGraph[kMax - 1]);
         } else if (unitGraph[kMax - 1] > unitGraph[kMax + 1]) {
            peakTime = peakTime - 0.5 + 0.5 * (unitGraph[kMax] - unitGraph[kMax - 1]) / (unitGraph[kMax] - unitGraph[kMax + 1]);
         }

         double timeStepHr = (double)timeStep / 60.0;
         double volFactor = area / (3.6 * timeStepHr);
         // The peak flow times the rising time to the step midpoint, divided by the per-step
         // volume from the same area/(3.6 h) rule used when the graph was built.
         rhsNWS.value = q2Real * (peakTime - 0.5) / volFactor;
         xTPC.value = (peakTime - 0.75) * timeStepHr * 1.048;
         return 0;
      }
   }

   /*
    * The forms the subbasin and its runner call the transform by.
    */

   /** Whether the transform works on the subbasin's grid cells (the modified Clark method). */
   public boolean isGridded() {
      return TransformMethod.MOD_CLARK.equals(this.getTransformMethod());
   }

   /** The series the transform writes the subbasin's direct runoff into. */
   public SimulationTimeSeries getDirectRunoff() {
      return this.getStore();
   }

   /** Counts and reports the problems of the transform's parameters. */
   public int validate() {
      // Returns whatever getPriority gives, which is 0 in this class.
      return this.getPriority();
   }

   /** Sets up the run state at the first step, from the saved state when asked. */
   public void applyState(TimeStep timeStep, boolean useSavedState) {
      this.setTimeStepEnabled(timeStep, useSavedState);
   }

   /** Computes the direct runoff of the step into the store. */
   public void compute(TimeStep timeStep, boolean forecast) {
      // The index indexOf returns and the forecast flag are not used here; only the subclass's
      // indexOf runs.
      this.indexOf(timeStep);
   }

   /** Computes the direct runoff of the step into the store. */
   public void route(TimeStep timeStep) {
      // Same path as compute, without a forecast flag.
      this.indexOf(timeStep);
   }

   /** The direct runoff of the step. */
   public double getRunoff(TimeStep timeStep) {
      return this.getSeriesValue(timeStep);
   }

   /** Stores the direct runoff of the step. */
   public void applyRunoffValue(TimeStep timeStep, double value) {
      this.setValue(timeStep, value);
   }

   /**
    * Hands the subbasin's baseflow of the step to the transform. Only a transform that routes the
    * baseflow itself (the 2-D diffusion wave) takes it; the others leave baseflow to the subbasin.
    */
   public void applyBoundaryFlow(TimeStep timeStep, double baseFlowRate) {
   }

   /**
    * Hands a flow of the step to the transform. Only a transform with boundary connections (the
    * 2-D diffusion wave) takes it; the others compute their runoff from the excess alone.
    */
   public void applyFlow(TimeStep timeStep, double flow) {
   }

   /** Readies the transform for the next step; only a transform that keeps solver state has work here. */
   public void prepareNextStep() {
   }

   /** The climate pairs the subbasin attached (Subbasin.addClimatePairs). */
   private final java.util.List<hms.model.basin.ClimatePairs> climatePairs =
           new java.util.concurrent.CopyOnWriteArrayList<>();

   // The list is a CopyOnWriteArrayList, so pairs can be added or removed while another thread
   // iterates it. Duplicates are kept, and remove drops only one occurrence.
   public void addClimatePairs(hms.model.basin.ClimatePairs pairs) {
      climatePairs.add(pairs);
   }

   public void removeClimatePairs(hms.model.basin.ClimatePairs pairs) {
      climatePairs.remove(pairs);
   }

   public void addBaseflow(TimeStep timeStep, double baseFlowRate) {
      // Both baseflow entry points end in applyBoundaryFlow, which does nothing unless a subclass
      // overrides it.
      this.applyBoundaryFlow(timeStep, baseFlowRate);
   }

   public void setBaseflow(TimeStep timeStep, double baseFlowRate) {
      this.applyBoundaryFlow(timeStep, baseFlowRate);
   }

   /** Finishes the run: the stored results are written out. */
   public void finish() {
      this.postProcess();
   }

   /** Gets the transform ready for a run. */
   public void initializeParameters() {
      this.prepare();
   }

   /** Reads the transform block of the basin file. */
   public int read(String methodName, List<ParsedLine> lines) {
      return this.parseTransform(methodName, lines);
   }

   public int renameGage(String oldName, String newName, GageType type) {
      // Both names pass through in order to the gage overload of addData, which returns 0 here.
      // Each rename and remove below maps the same way to its matching addData overload.
      return this.addData(oldName, newName, type);
   }

   public int removeGage(String name, GageType type) {
      return this.addData(name, type);
   }

   public int renamePairedData(String oldName, String newName, PairedDataType type) {
      return this.addData(oldName, newName, type);
   }

   public int removePairedData(String name, PairedDataType type) {
      return this.addData(name, type);
   }

   public int renameGrid(String oldName, String newName, DataType type) {
      return this.addData(oldName, newName, type);
   }

   public int removeGrid(String name, DataType type) {
      return this.addData(name, type);
   }

   public void parameterize(ModelParameter parameter, boolean enabled) {
      this.applyEnabled(parameter, enabled);
   }

   public int setParameter(Parameter<?> parameter, HecDouble value) {
      // The argument's static type is Parameter<?>, so this resolves to the abstract public
      // overload, not the protected String or locked HecDouble versions.
      return this.setParameterValue(parameter, value);
   }

   public ParameterValue getParameter(Parameter<?> parameter) {
      return this.getParameterValue(parameter);
   }

   public ParameterBounds getPicker(ModelParameter parameter) {
      return this.getBounds(parameter);
   }

   @JsonIgnore
   public List<Parameter<?>> getParameters() {
      // The list comes from the subclass's getSeriesList; setTimeInterval and getUnitParameters
      // both use it.
      return this.getSeriesList();
   }

   public List<ModelParameter> getParameters(ModelMethod method) {
      // Outputs come back only when the given method is this transform's method; otherwise the
      // list is empty.
      return this.getOutputsByMethod(method);
   }

   /** The values typed in the subbasin's units, which take its unit system with it. */
   @JsonIgnore
   public List<Parameter<?>> getUnitParameters() {
      return this.getParameters();
   }

   /** The parameters offered for transfer to a forecast. */
   @JsonIgnore
   public List<ModelParameter> getForecastParameters() {
      return this.getOutputs();
   }

   /** The parameters shown for the transform. */
   @JsonIgnore
   public List<ModelParameter> getPrimaryParameters() {
      return this.getOutflows();
   }

   public abstract int setParameterValue(Parameter<?> parameter, HecDouble value);

   public abstract ParameterValue getParameterValue(Parameter<?> parameter);

   @JsonIgnore
   public abstract List<ModelParameter> getInputs();

   @JsonIgnore
   public abstract List<ModelParameter> getOutputs();

   @JsonIgnore
   public abstract List<Parameter<?>> getSeriesList();

   @JsonIgnore
   public abstract List<ModelParameter> getOutflows();

   public List<ModelParameter> getOutputsByMethod(ModelMethod method) {
      List result = new ArrayList();
      // Compares the method reported by getTransformMethod, so a subclass that does not override
      // it only matches UNSPECIFIED_TRANSFORM.
      if (this.getTransformMethod().equals(method)) {
         result.addAll(this.getOutputs());
      }

      return result;
   }

   public ParameterBounds getBounds(ModelParameter param) {
      // The bounds are built from the parameter's current value as returned by the subclass.
      ParameterValue value = this.getParameterValue(param);
      return new ParameterBounds(value);
   }

   public List<ModelParameter> getChildren() {
      // A new empty list each call, so callers may change it freely.
      return new ArrayList();
   }

   protected ModelParameter createParameter(Descriptor descriptor) {
      // A non-dimensional value built from the fixed numbers 0.01, 100.0 and 3 with empty strings,
      // whatever the descriptor.
      return new ModelParameter(descriptor, new ParameterValue(0.01, 100.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));
   }

   public void setDateValue(TimeStep timeStep, double value) {
   }

   public void setDateValueAfter(TimeStep timeStep, double value) {
   }
}
