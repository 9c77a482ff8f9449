package hms.model.basin.diverter;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BrentSolver;
import hms.model.basin.Diversion;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.hydraulics.AbstractPump;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A diverter that removes flow through a pump, using a diverter rating table and an optional tailwater rating table.
 */
public class PumpDiverter extends DiversionFlowEvent {
   // Fields
   private static final Logger LOGGER = Logger.getLogger(PumpDiverter.class.getName());

   private String diverterTableName;
   private String tailwaterTableName;

   /**
    * Each cache holds a listener on a table found in the project registry. It stays null when the
    * name is empty or no table of that name exists, and the load methods then fall back to the
    * registry.
    */
   private DiverterTableListener diverterTableCache;
   private DiverterTableListener tailwaterTableCache;

   /**
    * Built only by reset(). computeStep and update dereference diverterRating and pump without a
    * check, so reset must run first with a pump set. Renaming a table sets its holder back to null
    * until the next reset.
    */
   private RatingTableHolder diverterRating = null;
   private RatingTableHolder tailwaterRating = null;

   /**
    * Package-private because DiverterStageSolver reads pump and lastTime directly.
    */
   AbstractPump pump = null;
   LocalDateTime lastTime;

   protected SimulationTimeSeries tailwaterStageSeries;
   protected SimulationTimeSeries channelStageSeries;

   // Constructor
   /**
    * Constructs a PumpDiverter object with the given Diversion.
    *
    * @param obj the Diversion object associated with this PumpDiverter
    */
   public PumpDiverter(Diversion obj) {
      super(obj);
      diverterTableName = "";
      tailwaterTableName = "";
   }

   // Copy constructor
   /**
    * Constructs a new PumpDiverter object by copying the fields of the given PumpDiverter object.
    *
    * @param other 	the PumpDiverter object to be copied
    * @param obj 		the parent Diversion object to associate with this PumpDiverter object
    */
   public PumpDiverter(PumpDiverter other, Diversion obj) {
      super(other, obj);
      diverterTableName = other.diverterTableName;
      diverterTableCache = null;
      // The table comes from the source's cache, or from the registry when the source has none.
      if(diverterTableName != null && diverterTableName.length() > 0) {
         DataObserver tempTable = other.loadDiverterTable(true);
         if(tempTable != null) {
            diverterTableCache = new DiverterTableListener(this, tempTable);
         }
      }
      tailwaterTableCache = null;
      // A null tailwater name becomes an empty string; the diverter name is copied as is.
      if(other.tailwaterTableName != null) {
         tailwaterTableName = other.tailwaterTableName;
         if(tailwaterTableName != null && tailwaterTableName.length() > 0) {
            DataObserver tempTable = other.loadTailwaterTable(true);
            if(tempTable != null) {
               tailwaterTableCache = new DiverterTableListener(this, tempTable);
            }
         }
      } else {
         tailwaterTableName = "";
      }
      if(other.readPump() != null) {
         // setPumpType builds only a head-discharge pump and returns null for other types, so
         // parameters are copied only when a pump was created.
         setPumpType(other.readPump().getStructureType());
         if(pump != null) {
            pump.copyFrom(other.readPump());
         }
      }
   }

   // Table Load Methods
   /**
    * Loads (or retrieves) the data table from the diverter table.
    *
    * @param allowLoad a boolean flag indicating whether the data table can be loaded or not
    * @return the DataObserver object
    */
   private DataObserver loadDiverterTable(boolean allowLoad) {
      DataObserver temp = null;
      // A null cache surfaces as a NullPointerException here. With allowLoad false the method then
      // returns null instead of querying the registry.
      try {
         temp = (DataObserver) diverterTableCache.getPairedData();
      } catch (NullPointerException e) {
         if(allowLoad) {
            temp = ProjectDataRegistry.getTypedElement(diverterTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
      }
      return temp;
   }

   /**
    * Loads (or retrieves) the data table from the tail water table.
    *
    * @param allowLoad a boolean flag indicating whether the data table can be loaded or not
    * @return the DataObserver object
    */
   private DataObserver loadTailwaterTable(boolean allowLoad) {
      DataObserver temp = null;
      // Same rule as loadDiverterTable.
      try {
         temp = (DataObserver) tailwaterTableCache.getPairedData();
      } catch (NullPointerException e) {
         if(allowLoad) {
            temp = ProjectDataRegistry.getTypedElement(tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
      }
      return temp;
   }

   /**
    * Releases resources associated with the PumpDiverter object, including the diverterTableCache and tailwaterTableCache DiverterTableListeners,
    * the tailwaterStageSeries and channelStageSeries SimulationTimeSeries, the pump, and the diverterRating and tailwaterRating holders.
    */
   @Override
   public void dispose() {
      // Caches, pump and rating holders are released before super.dispose(). Each field is nulled,
      // so a second call skips them.
      if(diverterTableCache != null) {
         diverterTableCache.release();
         diverterTableCache = null;
      }
      if(tailwaterTableCache != null) {
         tailwaterTableCache.release();
         tailwaterTableCache = null;
      }
      tailwaterStageSeries = null;
      channelStageSeries = null;
      if(pump != null) {
         pump.dispose();
         pump = null;
      }
      if(diverterRating != null) {
         diverterRating.releaseTable();
         diverterRating = null;
      }
      if(tailwaterRating != null) {
         tailwaterRating.releaseTable();
         tailwaterRating = null;
      }
      super.dispose();
   }

   // Time Series Methods
   /**
    * Returns the SimulationTimeSeries which tracks the stage of the channel.
    * Creates a new instance if not already instantiated.
    *
    * @return the channelStageSeries object
    */
   private SimulationTimeSeries getChannelStageSeries() {
      // Created lazily, so setAttribute, onTimeWindow and reset all configure the same instance,
      // whichever runs first.
      if(channelStageSeries == null) {
         double valueInMeters = UnitConversion.conversionFactor(100, 200);
         channelStageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
                 new UnitConversion("M", "FT", valueInMeters));
         channelStageSeries.setRecordType(SeriesKind.CHANNEL_STAGE);
      }
      return channelStageSeries;
   }

   /**
    * Returns the SimulationTimeSeries which tracks the tailwater stage.
    * Creates a new instance if not already instantiated.
    *
    * @return the SimulationTimeSeries instance for the tailwater stage
    */
   private SimulationTimeSeries getTailwaterStageSeries() {
      if(tailwaterStageSeries == null) {
         double valueInMeters = UnitConversion.conversionFactor(100, 200);
         tailwaterStageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
                 new UnitConversion("M", "FT", valueInMeters));
         tailwaterStageSeries.setRecordType(SeriesKind.TAILWATER_STAGE);
      }
      return tailwaterStageSeries;
   }

   /**
    * Checks the diverter rating table, the tailwater rating table (if named) and the pump.
    * Returns the number of validation failures.
    *
    * @return an integer representing the number of validation failures
    */
   @Override
   public int validate() {
      int temp = super.validate();
      Diversion bas = getBasin();
      Object argArray[] = new Object[1];
      argArray[0] = bas.getName();
      // A missing diverter table name is an error. The tailwater table is optional and is checked
      // only when named.
      if(getDiverterTableName() == null || getDiverterTableName().length() == 0) {
         notifyError(42870, argArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         temp++;
      } else {
         DataObserver temp2 = loadDiverterTable(true);
         if(temp2 == null) {
            Object argArray2[] = new Object[2];
            argArray2[0] = getDiverterTableName();
            argArray2[1] = bas.getName();
            notifyError(42871, argArray2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            temp++;
         } else {
            temp = temp + temp2.countInvalidFields();
         }
      }
      if(getTailwaterTableName() != null && getTailwaterTableName().length() != 0) {
         DataObserver temp2 = loadTailwaterTable(true);
         if(temp2 == null) {
            Object argArray2[] = new Object[2];
            argArray2[0] = getTailwaterTableName();
            argArray2[1] = bas.getName();
            notifyError(42877, argArray2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            temp++;
         } else {
            temp = temp + temp2.countInvalidFields();
         }
      }
      if(readPump() == null) {
         notifyError(42876, argArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         temp++;
      } else {
         // With a pump present, its getParameterCount() result is added to the total.
         temp = temp + readPump().getParameterCount();
      }
      return temp;
   }

   // Methods for copying and setting attributes
   /**
    * Copies all relevant fields from the given PumpDiverter object into this one.
    *
    * @param other a reference to the PumpDiverter object to copy fields from
    */
   @Override
   public synchronized void copyFrom(DiversionFlowEvent other) {
      super.copyFrom(other);
      // Pump-specific fields are copied only from another PumpDiverter. A source without a pump
      // sets UNDEFINED_PUMP, which disposes this pump and leaves it null.
      if(other instanceof PumpDiverter otherPump) {
         setDiverterTableName(otherPump.getDiverterTableName());
         setTailwaterTableName(otherPump.getTailwaterTableName());
         if(otherPump.readPump() != null) {
            setPumpType(otherPump.readPump().getStructureType());
            if(pump != null) {
               pump.copyFrom(otherPump.readPump());
            }
         } else {
            setPumpType(StructureType.UNDEFINED_PUMP);
         }
      }
   }

   /**
    * Sets the precision value for the PumpDiverter and, if the pump object exists, passes it on to the pump.
    *
    * @param p the precision value to set for the PumpDiverter and pump
    */
   @Override
   public synchronized void setPrecision(int p) {
      super.setPrecision(p);
      if(pump != null) {
         pump.onStatusChange(p);
      }
   }

   // Compute and other methods
   /**
    * Computes the pump performance for the current time step and saves the data to the pump object.
    *
    * @param t the current simulation time step
    */
   @Override
   public void computeStep(TimeStep t) {
      // Solves for the value at which pump flow plus diverter rating flow matches the inflow,
      // records it, then splits the inflow. The value -3.4028234663852886E38 (-Float.MAX_VALUE) is
      // the undefined marker for rating, flow and solver results.
      Diversion bas = getBasin();
      lastTime = t.getTime();
      DiverterStageSolver temp = new DiverterStageSolver(this);
      BrentSolver solver = new BrentSolver();
      // The inverse lookup of zero flow gives one end of the solver's bracket.
      double lowerBound = PumpDiverter.this.diverterRating.lookupInverse(0.0, false);
      if(lowerBound == -3.4028234663852886E38) {
         throw new ModelException2("Undefined stage from rating table");
      }
      double upperBound = getContext().getValueAfter(t);

      // An undefined inflow aborts the step with error 42878 when isStrict() is false. When it is
      // true, warning 42879 is issued and the step continues with zero flow.
      if(upperBound == -3.4028234663852886E38) {
         if(!getBasin().getModel().isMissingFlowToZero()) {
            Object errorArgArray[] = new Object[2];
            errorArgArray[0] = getBasin().getName();
            errorArgArray[1] = DateFormatter.formatDateTime(lastTime);
            ErrorProcessor.notifyError(42878, errorArgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42878, errorArgArray));
         }
         Object temp2[] = new Object[2];
         temp2[0] = getBasin().getName();
         temp2[1] = DateFormatter.formatDateTime(lastTime);
         ErrorProcessor.notifyError(42879, temp2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         upperBound = 0.0;
      }
      // An inflow outside getMinAt(2) to getMaxAt(2) aborts with 42872 (below) or 42873 (above).
      // Messages show at most 4 fraction digits in the active locale.
      if(upperBound < PumpDiverter.this.diverterRating.getMinAt(2)) {
         Object errorArgArray[] = new Object[3];
         NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
         nf.setMaximumFractionDigits(4);
         errorArgArray[0] = nf.format(upperBound);
         errorArgArray[1] = PumpDiverter.this.diverterTableName;
         errorArgArray[2] = bas.getName();
         ErrorProcessor.notifyError(42872, errorArgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(42872, errorArgArray));
      }
      if(upperBound > PumpDiverter.this.diverterRating.getMaxAt(2)) {
         Object errorArgArray[] = new Object[3];
         NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
         nf.setMaximumFractionDigits(4);
         errorArgArray[0] = nf.format(upperBound);
         errorArgArray[1] = PumpDiverter.this.diverterTableName;
         errorArgArray[2] = bas.getName();
         ErrorProcessor.notifyError(42873, errorArgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(42873, errorArgArray));
      }
      double flow = upperBound;
      // The inverse lookup of the inflow gives the other end of the bracket.
      double a = PumpDiverter.this.diverterRating.lookupInverse(upperBound, false);
      if(a == -3.4028234663852886E38) {
         throw new ModelException2("Undefined stage from rating table");
      }
      try {
         // Each evaluation of DiverterStageSolver changes the pump state without notice. The
         // tolerance is 0.00001.
         upperBound = solver.solve(temp, flow, a, lowerBound, 0.00001d);
      } catch (IllegalStateException e) {
         // A solver failure becomes the undefined marker, so the finally block reports it as a
         // ModelException2.
         upperBound = -3.4028234663852886E38;
      } finally {
         if(upperBound == -3.4028234663852886E38) {
            throw new ModelException2("Undefined stage from solver");
         }
         // A solved value outside getMinX(2) to getMaxX(2) aborts with 42874 or 42875. The
         // message reports the inflow, not the solved value.
         if(upperBound < PumpDiverter.this.diverterRating.getMinX(2)) {
            Object errorArgArray[] = new Object[3];
            NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
            nf.setMaximumFractionDigits(4);
            errorArgArray[0] = nf.format(flow);
            errorArgArray[1] = PumpDiverter.this.diverterTableName;
            errorArgArray[2] = bas.getName();
            ErrorProcessor.notifyError(42874, errorArgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42874, errorArgArray));
         }
         if(upperBound > PumpDiverter.this.diverterRating.getMaxX(2)) {
            Object errorArgArray[] = new Object[3];
            NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
            nf.setMaximumFractionDigits(4);
            errorArgArray[0] = nf.format(flow);
            errorArgArray[1] = PumpDiverter.this.diverterTableName;
            errorArgArray[2] = bas.getName();
            ErrorProcessor.notifyError(42875, errorArgArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42875, errorArgArray));
         }
         // The channel stage is recorded only after every check has passed.
         getChannelStageSeries().setValueAfter(t, upperBound);
      }
      // The solved value is committed to the pump with notice. The pump flow at that value is read
      // before the state is saved.
      pump.updatePumpState(upperBound, lastTime);
      a = getPumpStage(upperBound);
      pump.saveCurrentState();

      // Called with the full inflow and the pump flow at the solved value.
      splitFlow(flow, a);

      // The tailwater stage is the inverse lookup of the remaining flow. It is recorded only when
      // reset found a tailwater table name.
      if(tailwaterRating != null) {
         flow = getRemaining();
         upperBound = tailwaterRating.lookupInverse(flow, false);
         getTailwaterStageSeries().setValueAfter(t, upperBound);
      }
      Thread.yield();
   }


   /**
    * Computes the flow rate of the pump based on the given stage.
    *
    * @param stage the stage at which the flow rate is to be computed
    * @return the flow rate of the pump at the given stage
    */
   protected double getPumpStage(double stage) {
      return pump.getFlowForStage(stage);
   }

   /**
    * Returns the value looked up for the given input from the diverter rating table.
    *
    * @param flow the value to look up in the diverter rating table
    * @return the value read from the diverter rating table
    */
   protected double getDiverterStage(double flow) {
      return diverterRating.lookupForward(flow, true);
   }

   @Override
   public DiversionCapEvent getType() {
      return DiversionCapEvent.PUMP;
   }

   // Attribute and window values getter and setters
   /**
    * Sets an attribute and its corresponding value for the Pump Diverter object.
    * Also sets the tail water and channel stage series.
    *
    * @param att the attribute name to be edited
    * @param val the attribute value to be edited
    */
   @Override
   public void setAttribute(String att, String val) {
      super.setAttribute(att, val);
      String temp = getBasin().getElementName();
      getTailwaterStageSeries().setLocation(att, temp, DataUtil.getStageTailwater(), val);
      getChannelStageSeries().setLocation(att, temp, DataUtil.getStageChannel(), val);
   }

   /**
    * Sets the time window for the simulation, including the channel and tail water stage series.
    *
    * @param startTime 		the start time of the new time window
    * @param endTime 			the end time of the new time window
    * @param numComputeSteps   the number of compute steps in the new time window
    */
   @Override
   public void onTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int numComputeSteps) {
      super.onTimeWindow(startTime, endTime, numComputeSteps);
      getTailwaterStageSeries().setTimeWindow(startTime, endTime, numComputeSteps);
      getChannelStageSeries().setTimeWindow(startTime, endTime, numComputeSteps);

   }

   /**
    * Returns a list of time series data of the PumpDiverter, including the channel stage series, tail water stage series (if present),
    * and any available time series data from the superclass.
    *
    * @return a List of HmsTimeSeries objects representing the time series data of the PumpDiverter
    */
   @Override
   public List<HmsTimeSeries> getTimeSeries() {
      List<HmsTimeSeries> temp = super.getTimeSeries();
      HmsTimeSeries temp2 = getChannelStageSeries().getSeries();
      if(temp2 != null) {
         temp2.setSeriesType(SeriesType.create(SeriesKind.CHANNEL_STAGE));
         temp.add(temp2);
      }
      // The tailwater series is listed only after reset has built a tailwater holder.
      if(tailwaterRating != null) {
         temp2 = getTailwaterStageSeries().getSeries();
         if(temp2 != null) {
            temp2.setSeriesType(SeriesType.create(SeriesKind.TAILWATER_STAGE));
            temp.add(temp2);
         }
      }
      return temp;
   }

   /**
    * Attaches the specified data source to this PumpDiverter object.
    * Creates new GageReference objects for the diverter table and tailwater table if they are not null and have a length greater than zero.
    * Also passes the data source on to the pump.
    *
    * @param dataSource the DataSource2 object to attach to this PumpDiverter object
    */
   @Override
   public void attachData(DataSource2 dataSource) {
      super.attachData(dataSource);
      GageReference temp;
      if(diverterTableName != null && diverterTableName.length() > 0) {
         try {
            // allowLoad false keeps the registry out of this path. Without a cached table, the
            // reference is created by name only.
            DataObserver tempTable = loadDiverterTable(false);
            if(tempTable != null) {
               temp = new GageReference(dataSource, diverterTableName, PairedDataType.STAGE_FLOW_TABLE, tempTable);
            } else {
               temp = new GageReference(dataSource, diverterTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
         } catch (NullPointerException e) {
            temp = new GageReference(dataSource, diverterTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
         dataSource.addItem(temp);
      }
      if(tailwaterTableName != null && tailwaterTableName.length() > 0) {
         try {
            DataObserver tempTable = loadTailwaterTable(false);
            if(tempTable != null) {
               temp = new GageReference(dataSource, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE, tempTable);
            } else {
               temp = new GageReference(dataSource, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
         } catch (NullPointerException e) {
            temp = new GageReference(dataSource, tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
         dataSource.addItem(temp);
      }
      if(pump != null) {
         pump.onDataChange(dataSource);
      }

   }

   /**
    * Resets the state of the PumpDiverter and performs necessary initializations before running a simulation.
    */
   @Override
   public void reset() {
      super.reset();
      Diversion bas = getBasin();
      // Every reset gives both series the basin's unit system and the simulation's results
      // manager.
      getChannelStageSeries().setOutputUnitSystem(bas.getUnitSystem());
      getChannelStageSeries().setResultsManager(getProject().getResultsManager());
      getTailwaterStageSeries().setOutputUnitSystem(bas.getUnitSystem());
      getTailwaterStageSeries().setResultsManager(getProject().getResultsManager());
      // The diverter holder is reused across resets and always reloaded, from the cache or else
      // the registry.
      if(diverterRating == null) {
         diverterRating = new RatingTableHolder(bas);
      }
      diverterRating.setTable(loadDiverterTable(true));
      // A tailwater holder exists only while a tailwater name is set. Clearing the name releases
      // it here.
      if(tailwaterRating == null) {
         if(tailwaterTableName != null && tailwaterTableName.length() > 0) {
            tailwaterRating = new RatingTableHolder(bas);
            tailwaterRating.setTable(loadTailwaterTable(true));
         }
      } else {
         if(tailwaterTableName == null || tailwaterTableName.length() == 0) {
            tailwaterRating.releaseTable();
            tailwaterRating = null;
         } else {
            tailwaterRating.setTable(loadTailwaterTable(true));
         }
      }
      // With a tailwater table the pump's tailwater stage starts at 0.0. Without one, the pump
      // gets no rating table and the undefined marker as tailwater stage.
      if(tailwaterRating != null) {
         pump.setRatingTable(tailwaterRating);
         pump.setOffset(0.0);
      } else {
         pump.setRatingTable((RatingTableHolder) null);
         pump.setOffset(-3.4028234663852886E38);
      }
      // pump must be non-null here; reset dereferences it without a check.
      pump.onPrepare();
   }

   /**
    * Resets the pump flow for the given time step and updates the pump state from the diverter rating table.
    *
    * @param t the time step used for updating the pump state
    * @param changed flag passed on to the pump; cleared with a warning when the current type is not the pump type
    */
   @Override
   public void update(TimeStep t, boolean changed) {
      // The change flag reaches the pump only when the current type is the pump type. Otherwise
      // warning 42878 is raised and the flag is cleared.
      if(changed && getCurrentType() != getType()) {
         Object temp2[] = new Object[2];
         temp2[0] = getCurrentType().getDisplayName();
         temp2[1] = getBasin().getName();
         notifyError(42878, temp2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         changed = false;
      }
      pump.resetFlow(t, changed);
      double inflow = getContext().getValueAfter(t);
      // The pump state is set from the inverse lookup of the inflow, at the end time of the step.
      // An undefined result aborts.
      double temp = PumpDiverter.this.diverterRating.lookupInverse(inflow, false);
      if(temp == -3.4028234663852886E38) {
         throw new ModelException2("Undefined stage from rating table");
      }
      pump.updatePumpState(temp, t.getEndTime());
      pump.saveCurrentState();
   }

   // Section parsing and writing
   /**
    * Parses a section of text from a file and extracts data for a diverter.
    *
    * @param sectionTitle the title of the section being parsed
    * @param lines the list of ParsedLines objects representing the lines of the section
    * @return the value returned by the pump when loading the section, or 0 if there is no pump
    */
   @Override
   public int parseSection(String sectionTitle, List<ParsedLine> lines) {
      int rc = 0;
      // The section title selects the current type. Only a pump section is read; any other
      // section's records are consumed.
      setCurrentType(DiversionCapEvent.fromLabel(sectionTitle));
      if(getCurrentType().equals(getType())) {
         if(pump != null) {
            rc = pump.loadSummary(lines);
         }
         // Scanning stops at the first unused EndDiverter line, and only that line is marked used
         // here.
         for(ParsedLine line : lines) {
            if(line.used) {
               continue;
            }
            if(line.key.compareToIgnoreCase("EndDiverter") == 0) {
               line.used = true;
               break;
            }
         }
         setActive(true);
      } else {
         consumeRecords(lines);
      }
      return rc;
   }

   /**
    * Writes a summary of the diversion to the specified PrintWriter.
    *
    * @param writer the PrintWriter to write the summary to
    * @return the value returned by the pump when writing its summary, or 0 if there is no pump
    */
   @Override
   public int writeSummary(PrintWriter writer) {
      // The return value of super.writeSummary is not included in the count.
      super.writeSummary(writer);
      int lines = 0;
      if(pump != null) {
         lines = pump.writeSummary(writer);
      }
      writer.println("  End Diverter:");
      return lines;
   }

   /**
    * Writes the details of the PumpDiverter object to the specified PrintWriter.
    *
    * @param writer the PrintWriter to write to
    */
   @Override
   public synchronized void printDetails(PrintWriter writer) {
      super.printDetails(writer);
      writer.println("     Diverter Rating Table Name: " + diverterTableName);
      writer.println("     Tailwater Rating Table Name: " + tailwaterTableName);
      if(pump != null) {
         pump.writeDetails(writer);
      }
      writer.println("     End Diverter:");
   }

   /**
    * Parses a list of ParsedLine objects to read in details about the pump diverter.
    *
    * @param lines the list of ParsedLine objects to read in details about the pump diverter.
    */
   @Override
   public void readProperties(List<ParsedLine> lines) {
      super.readProperties(lines);
      AbstractPump temp;
      int size = lines.size();
      for(int lvi = 0; lvi < size; lvi++) {
         ParsedLine line = lines.get(lvi);
         if(line.used) {
            continue;
         }
         if(line.key.compareToIgnoreCase("Pump") == 0) {
            temp = setPumpType(StructureType.fromInternalName(line.value));
            line.used = true;
            if(temp != null) {
               // The block runs from the Pump line through the next EndPump, or to the end of the
               // list. Only Pump and EndPump are marked used, so the outer loop still visits the
               // lines in between. When setPumpType returns null, the block is not read.
               List<ParsedLine> tempList = new ArrayList<ParsedLine>();
               tempList.add(line);
               for(int lvj = lvi + 1; lvj < size; lvj++) {
                  ParsedLine subLine = lines.get(lvj);
                  tempList.add(subLine);
                  if(subLine.key.equalsIgnoreCase("EndPump")) {
                     subLine.used = true;
                     break;
                  }
               }
               temp.readDetails(tempList);
            }
         } else if(line.key.equalsIgnoreCase("DiverterRatingTableName")) {
            line.used = true;
            setDiverterTableName(line.value);
         } else if(line.key.equalsIgnoreCase("TailwaterRatingTableName")) {
            line.used = true;
            setTailwaterTableName(line.value);
         }
      }
   }

   // Pump accessors
   /**
    * Returns the pump, or null if none has been set.
    *
    * @return the pump, or null if none has been set.
    */
   public AbstractPump readPump() {
      // Reads the pump under the lock. A later setPumpType call with another type disposes the
      // returned pump.
      lock.lock();
      try {
         return pump;
      } finally {
         lock.unlock();
      }
   }

   /**
    * Returns the structure type of the pump, or UNDEFINED_PUMP if there is no pump.
    *
    * @return the structure type of the pump, or UNDEFINED_PUMP if there is no pump.
    */
   public StructureType readPumpType() {
      lock.lock();
      try {
         // A null pump is reported as UNDEFINED_PUMP, and the NullPointerException is logged at
         // WARNING.
         StructureType temp = StructureType.UNDEFINED_PUMP;
         try {
            temp = pump.getStructureType();
         } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
         }
         return temp;
      } finally {
         lock.unlock();
      }
   }

   // Pump Methods
   /**
    * Sets the type of pump to be used in the pump diverter model based on the given StructureType.
    *
    * @param type the Structure Type to be set
    * @return the AbstractPump object based on the set type, or null if the type is not valid
    */
   public AbstractPump setPumpType(StructureType type) {
      lock.lock();
      AbstractPump newPump = null;
      boolean propagate = false;
      try {
         // Requesting the current type keeps the existing pump with its parameters and notifies no
         // one.
         if(pump != null && pump.getStructureType().equals(type)) {
            newPump = pump;
            return newPump;
         }
         if(pump != null) {
            pump.dispose();
            pump = null;
            propagate = true;
         }
         // Only HEAD_DISCHARGE_PUMP builds a pump. Any other type leaves pump null and returns
         // null; if an old pump was removed, listeners are still told, with null as the new pump.
         if(type.equals(StructureType.HEAD_DISCHARGE_PUMP)) {
            pump = new HeadDischargePump(getBasin());
         }
         if(pump == null) {
            return null;
         }
         newPump = pump;
         // A new pump always starts with a count of 1.
         pump.setStructureNumber(1);
         propagate = true;
         return pump;
      } finally {
         // Listeners are called after unlock, so callbacks run without this object's lock held.
         lock.unlock();
         if(propagate) {
            notifyPumpChanged(newPump);
         }
      }
   }

   // Diviter Table and Tailwater Table Name
   /**
    * Sets the name of the diverter table to the given string.
    *
    * @param name the name of the diverter table to be set
    * @return 0 if successful
    */
   public int setDiverterTableName(String name) {
      lock.lock();
      boolean propagate = false;
      try {
         // The collator decides equality, and a null on either side always counts as a change. Any
         // change drops the rating holder, which the next reset rebuilds.
         if(diverterTableName == null || name == null || DataUtil.getCollator().compare(diverterTableName, name) != 0) {
            diverterTableName = name;
            if(diverterRating != null) {
               diverterRating.releaseTable();
               diverterRating = null;
            }
            if(diverterTableCache != null) {
               diverterTableCache.release();
               diverterTableCache = null;
            }
            // A cache is made only when the registry has the table. An unknown name is still
            // stored and is reported by validate.
            if(diverterTableName != null && diverterTableName.length() > 0) {
               DataObserver tempTable = ProjectDataRegistry.getTypedElement(diverterTableName, PairedDataType.STAGE_FLOW_TABLE);
               if(tempTable != null) {
                  diverterTableCache = new DiverterTableListener(this, tempTable);
               }
            }
            propagate = true;
         }
      } finally {
         lock.unlock();
         if(propagate) {
            notifyDiverterTableChanged();
         }
      }
      return 0;
   }

   /**
    * Returns the name of the table for the diverter.
    *
    * @return the name of the table for the diverter.
    */
   public String getDiverterTableName() {
      lock.lock();
      try {
         return diverterTableName;
      } finally {
         lock.unlock();
      }
   }

   /**
    * Sets the name of the tailwater table to the given name.
    *
    * @param name the name of the tailwater table
    * @return 0 if successful
    */
   public int setTailwaterTableName(String name) {
      lock.lock();
      boolean propagate = false;
      try {
         // Same rules as setDiverterTableName.
         if(tailwaterTableName == null || name == null || DataUtil.getCollator().compare(tailwaterTableName, name) != 0) {
            tailwaterTableName = name;
            if(tailwaterRating != null) {
               tailwaterRating.releaseTable();
               tailwaterRating = null;
            }
            if(tailwaterTableCache != null) {
               tailwaterTableCache.release();
               tailwaterTableCache = null;
            }
            if(tailwaterTableName != null && tailwaterTableName.length() > 0) {
               DataObserver tempTable = ProjectDataRegistry.getTypedElement(tailwaterTableName, PairedDataType.STAGE_FLOW_TABLE);
               if(tempTable != null) {
                  tailwaterTableCache = new DiverterTableListener(this, tempTable);
               }
            }
            propagate = true;
         }
      } finally {
         lock.unlock();
         if(propagate) {
            notifyTailwaterTableChanged();
         }
      }
      return 0;
   }

   /**
    * Returns the name of the Tailwater Table as a String.
    *
    * @return the name of the Tailwater Table as a String.
    */
   public String getTailwaterTableName() {
      lock.lock();
      try {
         return tailwaterTableName;
      } finally {
         lock.unlock();
      }
   }

   // Notify and Update methods
   /**
    * Notifies the parent class of a change in the simulation parameters.
    *
    * @param p the Parameter object representing the changed parameter
    */
   @Override
   protected void notifyChange(Parameter<?> p) {
      super.propagate(p);
   }

   /**
    * Notifies all listeners that the pump in the model has been changed.
    *
    * @param pump the new pump object
    */
   private void notifyPumpChanged(AbstractPump pump) {
      // All listeners get the generic notice first. Only DiverterListener4 instances get the
      // specific callback.
      notifyListeners();
      getListeners().stream()
              .filter(DiverterListener4.class::isInstance)
              .map(DiverterListener4.class::cast)
              .forEach(listener -> listener.onPumpChanged(pump));
   }

   /**
    * Notifies all DiverterListener4 objects that the model's diverter table has changed, and passes the new diverter table name.
    */
   private void notifyDiverterTableChanged() {
      notifyListeners();
      getListeners().stream()
              .filter(DiverterListener4.class::isInstance)
              .map(DiverterListener4.class::cast)
              .forEach(listener -> listener.onDiverterTableChanged(diverterTableName));
   }

   /**
    * Notifies all DiverterListener4 objects that the model's tailwater table has changed, and passes the new tailwater table name.
    */
   private void notifyTailwaterTableChanged() {
      notifyListeners();
      getListeners().stream()
              .filter(DiverterListener4.class::isInstance)
              .map(DiverterListener4.class::cast)
              .forEach(listener -> listener.onTailwaterTableChanged(tailwaterTableName));
   }

   // Table renames and removals
   /**
    * Replaces references to a renamed stage-flow table in the diverter and tailwater table names.
    *
    * @param oldTableName the old name of the table
    * @param newTableName the new name of the table
    * @param typ the type of the table
    * @return the number of references updated, including those of the superclass
    */
   @Override
   public int loadTable(String oldTableName, String newTableName, PairedDataType typ) {
      int loadedCount = super.loadTable(oldTableName, newTableName, typ);
      if(typ.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         // Each matching reference counts once, so one table used as both diverter and tailwater
         // table adds 2.
         if(DataUtil.getCollator().equals(oldTableName, getDiverterTableName())) {
            setDiverterTableName(newTableName);
            loadedCount++;
         }
         if(DataUtil.getCollator().equals(oldTableName, getTailwaterTableName())) {
            setTailwaterTableName(newTableName);
            loadedCount++;
         }
      }
      return loadedCount;
   }

   /**
    * Clears references to the named stage-flow table from the diverter and tailwater table names.
    *
    * @param tableName the name of the table
    * @param typ the type of the table
    * @return the number of references cleared, including those of the superclass
    */
   @Override
   public int loadTableByName(String tableName, PairedDataType typ) {
      int loadedCount = super.loadTableByName(tableName, typ);
      if(typ.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         // Each matching name is cleared to an empty string and counts once, as for renames.
         if(DataUtil.getCollator().equals(tableName, getDiverterTableName())) {
            setDiverterTableName("");
            loadedCount++;
         }
         if(DataUtil.getCollator().equals(tableName, getTailwaterTableName())) {
            setTailwaterTableName("");
            loadedCount++;
         }
      }
      return loadedCount;
   }
}
