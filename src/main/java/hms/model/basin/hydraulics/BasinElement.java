package hms.model.basin.hydraulics;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.util.ParsedLine;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.Diversion;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.Reservoir;
import hms.model.basin.BrentSolver;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.PairedDataType;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.project.ElementType;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * <p> This abstract class is the base class used for all structures used in reservoir routing.
 *
 */
public abstract class BasinElement implements ParameterOwner {
   /**
    * Logger used only by getRouteMethod when the parent element is not a reservoir.
    */
   private final Logger logger = Logger.getLogger(BasinElement.class.getName());


   /**
    * The parent element.
    */
   protected final BasinElement2 basin;

   /**
    * Boolean indicating if this structure is doing diversion.
    */
   private boolean diversion;

   /**
    * The flow rate;
    */
   private double flowRate;
   /**
    * Stage passed to the last computeValue call; it also sets the lower bound of the root search
    * there.
    */
   private double stage;
   /**
    * Flow value handed to the last computeValue call; a rating-table stage below it starts the
    * root search.
    */
   private double minimumValue;



   /**
    * Real field of  Table Offset.
    */
   protected double offset;

   /**
    * The rating curve.
    */
   protected RatingTableHolder ratingTable;

   /**
    * Boolean indicating if this Basin has a fixed value.
    */
   boolean hasFixedValue;

   /**
    * Real field of the fixed flow
    */
   private double fixedValue;

   /**
    * Time of the current step, stored for subclasses; this class never reads it.
    */
   private LocalDateTime time;

   /**
    * A time series to store the output data.
    */
   private SimulationTimeSeries timeSeries;

   /**
    * The order number in the structures list for the
    * reservoir element
    */
   protected int structureNumber;

   /**
    * Built on first use in computeValue and then reused for every later solve.
    */
   private BrentSolver solver = null;

   /**
    * Lock to synchronize value updates.
    */
   protected ReentrantLock lock;


   /**
    * The list of listeners for this structure
    */
   protected final List<StructureObserver> listeners;

   /*
    * Constructor,
    * @param u the basin that contains the water structures for reservoir routing
    */
   public BasinElement(BasinElement2 u) {
      this.basin = u;
      this.diversion = (basin instanceof Diversion) ? true : false;

      // -3.4028234663852886E38 is the negative of the largest float, used throughout as the "no
      // value" marker; every comparison against it must be exact.
      this.stage = -3.4028234663852886E38;
      this.minimumValue = -3.4028234663852886E38;
      this.offset = -3.4028234663852886E38;
      this.ratingTable = null;
      this.hasFixedValue = false;
      this.fixedValue = -3.4028234663852886E38;
      // -1 marks a structure that has not been placed in a list yet; decorateName adds no number
      // suffix unless the number is above zero.
      this.structureNumber = -1;
      this.lock = new ReentrantLock();

      this.listeners = new ArrayList<>();
   }

   /**
    * For copy constructors.
    *
    * @param copy     existing instance to copy
    * @param basin  Basin element that is creates this object
    */
   public BasinElement(BasinElement copy, BasinElement2 basin) {
      // Takes its defaults from the basin constructor, so offset, rating table, fixed value and
      // listeners start fresh rather than copied.
      this(basin);
      this.structureNumber = copy.structureNumber;
      // Read through the locked getter so the copy sees a consistent flag from the other instance.
      this.diversion = copy.isDiversion();
   }

   /**
    * Dispose of resources before object is destroyed or switched out.
    */
   public void dispose() {
      // The size check runs outside the lock, so a listener added right after it can be skipped.
      if (listeners != null && listeners.size() > 0) {
         synchronized (listeners) {
            // Works on a snapshot because each detach calls removeListener, which would change the
            // list while it is being walked.
            List<StructureObserver> observers = new ArrayList<>(listeners);
            for (StructureObserver observer : observers)
               observer.detach();

            listeners.clear();
         }
      }

      // Releases the table and then drops the reference, so a second dispose does nothing to it.
      if (ratingTable != null) {
         ratingTable.releaseTable();
         ratingTable = null;
      }
   }

   /**
    * Add a listener to the structure
    *
    * @param spx
    */
   public void addListener(StructureObserver spx) {
       synchronized(listeners) {
           listeners.add(spx);
       }
   }

   /**
    * Remove a observer from the structure
    *
    * @param spx
    */
   public void removeListener(StructureObserver spx) {
      synchronized(listeners) {
          listeners.remove(spx);
      }
   }

   /**
    * Compute the value. Override in the subclass
    *
    * @param dt
    * @param d
    * @return
    */
   public int computeStep(LocalDateTime dt, double d) {
      // Base step does nothing and reports 0; subclasses do the real work.
      return 0;
   }

   /**
    * Returns the project of the parent element.
    *
    * @return
    */
   protected hms.model.project.Project2 getProject() {
      return getBasinElement().getRun();
   }

   /**
    * Returns the initialized parent element.
    *
    * @return parent element, should not be null
    */
   protected BasinElement2 getBasinElement() {
      return basin;
   }


  /**
   * Returns the parent element as a reservoir.
   *
   * @return the reservoir, or null if the parent element is not one
   */
   protected Reservoir getReservoirElement() {
       // Null is returned whenever the parent is some other element type.
       Reservoir reservoir=null;
       if (basin instanceof  Reservoir) {
            reservoir= ((Reservoir) basin);
        }
       return reservoir;
   }


   /**
    *
    * @return the time series data
    */
   public SimulationTimeSeries getTimeSeriesData() {
      // Created lazily on first access, so every caller after the first shares the same series.
      if (timeSeries == null) {
         // Initialize the time series data set
         double factor = UnitConversion.defaultFactor(120, 220);
         UnitConversion conv = new UnitConversion("M3/S", "CFS",factor);
         // The series starts in SI units; update later switches it to the parent's and the
         // project's unit systems.
         timeSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, conv);
         timeSeries.setRecordType(SeriesKind.OUTFLOW);
      }

      return timeSeries;
   }

   /**
    *
    * @return the underlying time series data
    */
   public HmsTimeSeries getHmsTimeSeries() {
      return getTimeSeriesData().getSeries();
   }



   /**
    * Returns the output series of this structure.
    *
    * @return
    */
    public List<HmsTimeSeries> getSeriesList() {
        List<HmsTimeSeries> seriesList=new ArrayList<>();
        HmsTimeSeries timeSeries=getHmsTimeSeries();
        if (timeSeries !=null) {
           // Retags the series with this structure's display name each time, so a renumbered
           // structure is reported under its current name.
           timeSeries.setSeriesType(SeriesType.createWithText(SeriesKind.OUTFLOW, this.getName()));
           seriesList.add(timeSeries);
        }
        return seriesList;
    }


   /**
    * Returns the display name of the structure.
    *
    * @return
    */
   public String getName() {
      // Stays empty for every UNDEFINED_* type, because the default case keeps it unchanged.
      String name = "";

      switch (this.getStructureType()) {
      case BROAD_CRESTED_SPILLWAY:
      case OGEE_SPILLWAY:
      case RATING_CURVE_SPILLWAY:
         name = Messages.lookup("PE3_D_Spillway").concat(" " + structureNumber);
         break;
      case GATED_ORIFICE:
      case GENERAL_OUTLET:
      case ORIFICE:
      case OBLAVIA:
         name = Messages.lookup("PE3_D_Outlet").concat(" " + structureNumber);
         break;
      case LEVEL_DAM_TOP:
      case NON_LEVEL_DAM_TOP:
         name = Messages.lookup("PE3_D_Overtop").concat(" " + structureNumber);
         break;
      case HEAD_DISCHARGE_PUMP:
         name = Messages.lookup("PE3_D_Pump").concat(" " + structureNumber);
         break;
      case OVERTOP_BREACH:
      case PIPING_BREACH:
              // Breach, release and seepage names leave out the number, so two structures of such
              // a type share one display name.
              name = Messages.lookup("PE3_D_Breach");
         break;
      case GAGE_RELEASE:
         name = Messages.lookup("PE3_D_Release");
         break;
      case TABULAR_DAM_SEEPAGE:
         name = Messages.lookup("PE3_D_DamSeepage");
         break;
      default:
         break;
      }

      return name;
   }

   /**
    * Appends to the structure display name the structure number.
    *
    * @param decorated the undecorated structure name
    * @return
    */
   private String decorateName(String decorated) {
      String name = decorated;

      switch (this.getStructureType()) {
      case BROAD_CRESTED_SPILLWAY:
      case OGEE_SPILLWAY:
      case RATING_CURVE_SPILLWAY:
         name = name.concat("-SPILL");
         break;
      case GATED_ORIFICE:
      case GENERAL_OUTLET:
      case ORIFICE:
      case OBLAVIA:
         name = name.concat("-OUTLET");
         break;
      case LEVEL_DAM_TOP:
      case NON_LEVEL_DAM_TOP:
         name = name.concat("-DAMTOP");
         break;
      case HEAD_DISCHARGE_PUMP:
         name = name.concat("-PUMP");
         break;
      case OVERTOP_BREACH:
      case PIPING_BREACH:
         name = name.concat("-BREACH");
         break;
      case GAGE_RELEASE:
         name = name.concat("-RELEASE");
         break;
      case TABULAR_DAM_SEEPAGE:
         name = name.concat("-DAM SEEPAGE");
         break;
      default:
         break;
      }

      // The number is added only when above zero, so 0 and the unset -1 get no suffix; for example
      // 3 gives "...-SPILL-3".
      if (structureNumber > 0)
         name = name.concat( "-" + Integer.toString(structureNumber));

      return name;
   }


   public void clearData() {
      getTimeSeriesData().refreshBuffer();
   }

   public void addRecord(TimeStep u) {
      // Records whatever flow the last compute left; resetFlow zeroes it.
      getTimeSeriesData().setValue(u, flowRate);
   }

   public void removeRecord(TimeStep u) {
      getTimeSeriesData().setValueAfter(u, flowRate);
   }

   public void writeOutput(String rawDataLoc, String simDataLoc, String watershedName) {
       // Only the simulation location is decorated, which keeps each structure's output apart
       // under the same element.
       getTimeSeriesData().setLocation(rawDataLoc, decorateName(simDataLoc), DataUtil.getFlowCPart(), watershedName);
   }

   public void writeRange(LocalDateTime dt1, LocalDateTime dt2, int t) {
      getTimeSeriesData().setTimeWindow(dt1, dt2, t);
   }

   /**
    * Function to reset any values that are needed to be reset.  Override if needed.
    *
    * @param mode
    */
   public synchronized void onStatusChange(int mode) {

   }

   /**
    * Return the structure method for this Element.
    *
    * @return the structure method
    */
   public abstract StructureType getStructureType();

   /**
    *  Returns whether this is a diverter.
    *  @return true if this structure is doing diverting
    */
  public boolean isDiversion() {
      lock.lock();
      try {
         return (diversion);
      } finally {
         lock.unlock();
      }
  }

   /**
    *  Returns whether this structure is not a diverter.
    *
    *  @return  true if diversion is false
    */
  public boolean isNotDiversion() {
      lock.lock();
      try {
         return ! diversion;
      } finally {
         lock.unlock();
      }
   }

   /**
    * Sets whether this structure is doing diversion and notifies the listeners on a change.
    *
    * @param flag
    */
   public void setDiversion(boolean flag) {
      boolean status = false;

      lock.lock();
      try {
         // An early return skips the notification, because status stays false.
         if (diversion == flag)
            return;

         diversion = flag;
         status = true;
      } finally {
        lock.unlock();
        // Listeners are notified after the unlock, so observer callbacks never run while the lock
        // is held.
        if (status) fireUpdate(flag);
      }
   }

   public int getStructureNumber() {
      return structureNumber;
   }

   public void setStructureNumber(int n) {
      this.structureNumber = n;
   }

   public void onDataChange(DataSource2 src) {

   }

   /**
    * Refreshes the basin.
    */
   protected void refreshBasin() {
       // Does nothing when there is no parent element.
       Optional.ofNullable(getBasinElement()).ifPresent(BasinElement2::markStale);
   }

   /**
    *
    * @return an empty list of parameters
    */
   public List<Parameter<?>> getDataItems() {

       List<Parameter<?>> paramList = new ArrayList<>();

      return paramList;
   }

   /**
    * Returns the number of parameters for the structure method.
    *
    * @return
    */
   public abstract int getParameterCount();


   /**
    * Return the flow for a given stage elevation.
    *
    * @param elevation
    * @return
    */
   public abstract double getFlowForStage(double elevation);


   /**
    * Save the data from a reference element.
    *
    * @param source
    */
   public synchronized void copyFrom(BasinElement source) {
      this.setStructureNumber(source.getStructureNumber());

      // Goes through setDiversion so listeners hear of a change; nothing is sent if the flag is
      // the same.
      if (source.isDiversion())
         this.setDiversion(true);
      else
         this.setDiversion(false);
   }

   /**
    * Write the details of the structure
    *
    * @param pout
    */
   public abstract void writeDetails(PrintWriter pout);

   /**
    * Read the details of the structure
    *
    * @param sections
    */
   public abstract void readDetails(List<ParsedLine> sections);

   /**
    * Return the stage elevation for a given flow.  Override this method in the
    * method type subclass.
    *
    * @param flow
    * @return
    */
   protected abstract double getStageForFlow(double flow);


   /**
    *
    * @return the bottom elevation of the method structure
    */
   public abstract double getBottomElevation();



   public void update() {
       // Subclasses prepare first, before the output units are set.
       onPrepare();

      // the structure takes the unit system of its parent element
      getTimeSeriesData().setOutputUnitSystem(getBasinElement().getUnitSystem());

      // and its values are written in it
      getTimeSeriesData().applyOutputUnitSystem(getBasinElement().getUnitSystem());
   }



   public void onPrepare() {

   }

   /**
    * Sets the unit system of the structure's results; subclasses also convert their parameters.
    */
   public void setUnitSystem(int units) {
      getTimeSeriesData().setOutputUnitSystem(units);
   }

   /**
    * Hook for structures that count overtopping; the others keep no count.
    */
   public void resetOvertopCount() {

   }


   /**
    * Reset the flow to zero.
    *
    * @param u current time step (unused)
    * @param useParamValues True if using the table switch values
    */
   public void resetFlow(TimeStep u, boolean useParamValues) {
      // Both arguments are ignored here; subclasses may use them.
      flowRate = 0.0;
   }

   public double getFlowRate() {
      return flowRate;
   }

   protected void setFlowRate(double value) {
      flowRate = value;
   }



   protected double getMinimumValue() {
      return this.minimumValue;
   }

   protected void setMinimumValue(double value) {
      this.minimumValue = value;
   }

   /**
    * Structures are equal if they have the same parent element, type and number.
    *
    * @param obj
    * @return
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == null) return false;

      try {
         // Any class outside this hierarchy fails the cast and counts as not equal. hashCode is
         // overridden to match these fields.
         BasinElement that = (BasinElement) obj;

         // Throws a NullPointerException when this structure has no parent element.
         if (! this.basin.equals(that.basin)) return false;

         if (! this.getStructureType().equals(that.getStructureType()))
            return false;

         if (this.getStructureNumber() != that.getStructureNumber())
            return false;

      } catch (ClassCastException cce) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      return Objects.hash(basin, getStructureType(), getStructureNumber());
   }


   /**
    * This compute hook gets called by the solver lib when passed a particular flow value and it computes the corresponding
    * stage value from the stage vs method function
    */
   protected void computeValue(double t, doubleContainer value) {
      // The incoming value is a flow; it is kept so the result can be checked against it.
      setMinimumValue (value.value);  // this is the flow value
      setStage(t);  // stage value to be calculated must be the unknown value

      // A fixed value always wins over the rating table; a stage is still computed from it.
      if (hasFixedValue) {
         value.value = getStageForFlow(fixedValue);
      } else {
         if (ratingTable != null) {
            // The offset moves the search value into the table's frame before the inverse lookup.
            double searchValue = value.value + this.offset;
            double flow = ratingTable.lookupInverse(searchValue, false);

            // Missing table data is reported and the marker is returned, so callers must check for
            // it.
            if (flow == -3.4028234663852886E38) {
               Object[] args = new Object[1];
               args[0] = this.basin.getElementName();
               ErrorProcessor.notifyError(41320, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               value.value = -3.4028234663852886E38;
               return;
            }

            value.value = getStageForFlow(flow);

            // if stage is less than the minimium value, take this
            // flow and make this an upper bound and calculate
            // a lower value and use zero flow as the lower bound
            // compute a new stage value for this flow and solve.
            if (value.value != -3.4028234663852886E38 && value.value < this.getMinimumValue()) {
               double max =  flow;
               // The lower bound lies 67% of the way from the bottom to the current stage; for
               // example a bottom of 100 and a stage of 130 give 120.1.
               double min = 0.67 * (this.stage - this.getBottomElevation()) + this.getBottomElevation();

               DelegatingFunction fxd = new DelegatingFunction(this); /* function to solve */
               double precision = 1E-5; /* precision of solution */

               if (solver == null)
                  solver = new BrentSolver();

               try {
                  // Solves in a range from zero up to the table flow, to within 1E-5.
                  value.value = getStageForFlow( solver.solve(fxd, 0.0, max, min, precision));
               } catch (IllegalStateException ise) {
                  // A solver failure is reported back as the marker instead of passing the
                  // exception on.
                  value.value = -3.4028234663852886E38;
               }
            }
         }
      }
   }

   /**
    * Assign a reference to the rating curve table.
    *
    * @param table
    */
   public void setRatingTable(RatingTableHolder table) {
      this.ratingTable = table;
   }

   /**
    * Set the flow to a fixed value.  This trumps all values.
    *
    * @param flow
    */
   public void setFixedValue(double flow) {
      this.fixedValue = flow;

      // Passing the marker value turns the fixed value off again.
      this.hasFixedValue = (this.fixedValue != -3.4028234663852886E38) ? true : false;
   }

   protected void setStage(double t) {
      this.stage = t;
   }

   protected double getStage() {
      return this.stage;
   }

   /**
    *
    * @param dt
    */
   public void setTime(LocalDateTime dt) {
      time = dt;
   }

   public LocalDateTime getTime() {
      return time;
   }

   /**
    * Set the offset for the table.
    *
    * @param value
    */
   public void setOffset(double value) {
      offset = value;
   }

   /**
    * Returns the offset plus the stage for the flow minus the table value for the flow.
    *
    * @param p
    * @return
    */
   public double getOffsetValue(double p) {
      // Fails with a NullPointerException unless a rating table has been set.
      double value = ratingTable.lookupForward(p, true);

      if (value == -3.4028234663852886E38) {
         Object[] args = new Object[1];
         args[0] = this.basin.getElementName();
         ErrorProcessor.notifyError(41321, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -3.4028234663852886E38;
      }

      // Returns the gap between this structure's stage and the table's stage for flow p, moved by
      // the offset.
      return offset + getStageForFlow(p) - value;
   }


   /**
    * Write the output for the reservoir
    *
    * @param  pout
    * @return
    */
   public int writeSummary(PrintWriter pout) {
      return 0;
   }

   /**
    * Load the output for the reservoir
    *
    * @param sections
    * @return
    */
    public int loadSummary(List<ParsedLine> sections) {
      return 0;
   }


   /**
    *
    * @param dssPart
    * @param elementName
    * @param watershedType
    * @return
    */
   public int countTimeSeries(String dssPart, String elementName, PairedDataType watershedType) {
      return 0;
   }


   /**
    *
    * @param wsHmsAbcol
    * @param watershedType
    * @return
    */
   public int countTimeSeriesFor(String wsHmsAbcol, PairedDataType watershedType) {
      return 0;
   }



   /**
    * Notifies the observers that the outlet (element) properties
    * has changed.
    */
   protected void notifyChanged() {
       if (basin != null) {
           // The parent is cast on its element type, so that type must match the object's class.
           if (basin.getElementType().equals(ElementType.RESERVOIR)) {
               Reservoir reservoir = (Reservoir) basin;
               ((ControlledOutflowRoute) reservoir.getRouteElement()).registerRoute(this);
           }
           else if (basin.getElementType().equals(ElementType.DIVERSION)) {
               Diversion diversion = (Diversion) basin;
               diversion.notifyDiverterSeries();
           }
       }

       // Calls go through a snapshot, so listeners can add or remove themselves inside onChanged.
       List<StructureObserver> spxList;
       synchronized (listeners) {
           spxList = new ArrayList<>(listeners);
       }
       for (StructureObserver spx : spxList) {
           spx.onChanged();
       }
   }

   /*
   Notifies listeners of a diversion change
    */
   private void fireUpdate(boolean state) {
      // A diversion change first sends the general change notice, then each observer gets
      // onStateChange.
      notifyChanged();

      List<StructureObserver> spxList;
      synchronized (listeners) {
         spxList = new ArrayList<>(listeners);
      }

      for (StructureObserver spx : spxList) {
         // Reports the value set by the change that triggered this notification.
         spx.onStateChange(state);
      }
   }


   /**
    * Assign a double-precision value to a parameter.
    *
    * @param x1    parameter
    * @param value new value
    * @return 0 if the value is unchanged, otherwise the result of the assignment
    */
   protected int assignValue(Parameter<ParameterValue> x1, HecDouble value) {
      boolean status = false;

      lock.lock();
      try {
          ParameterValue p= x1.getValue();
          HecDouble hecValue=p.asHecDouble();
         // The value counts as unchanged only when both the precision and the value match; then
         // applyTo is skipped.
         if (hecValue.precision() == value.precision() && (hecValue.equals(value))) {
            return 0;
         }

         status = true;

         int nerrors=x1.getValue().getHecDouble().set(value);
         return  nerrors;

      } finally {
         lock.unlock();
         // applyTo runs after the unlock and only when an assignment was tried, whether or not it
         // had errors.
         if (status)
            applyTo(x1);
      }
   }

   /**
    * Assign a string to a  parameter.
    *
    * @param x1    parameter
    * @param value new value
    * @return -3 if the value is not a valid number, otherwise 0
    */
   protected int assignString(Parameter<ParameterValue> x1, String value) {
      boolean status = false;
      int nerrors = 0;

      lock.lock();
      try {
         /*
          * returns true if parsed value was valid
          * for a parameter value.
          */
         if (x1.parse(value)) {
            status = true;
         }
      } catch (NumberFormatException nfe) {
         // A value that cannot be parsed gives -3 and skips applyTo; a parse that returns false
         // also skips it but gives 0.
         nerrors = -3;
      } finally {
         lock.unlock();
         if (status)
            applyTo(x1);
      }

      return nerrors;
   }

   /**
    * Applies a changed parameter to the structure.
    *
    * @param model
    */
   protected abstract void applyTo(Parameter<?> model);

   /**
    * Presently, performs no validation.
    *
    * @param x1    parameter to check
    * @param input value to check
    * @return 0
    */
   public int validateDouble(Parameter<?> x1, HecDouble input) {
      return 0;
   }

   /**
    *
    * @param model
    * @return a new parameter value
    */
   public ParameterValue createValue(Parameter<?> model) {
      return new ParameterValue();
   }

   /**
    *
    * @param parameter
    * @return null
    */
   @Override
   public ParameterOwner transform(ModelParameter parameter) {
      return null;
   }

    /**
     *
     * @return reservoirs routing method
     */
    public RouteMethod getRouteMethod() {
      final RouteMethod method;
      // Logs at severe level and returns UNSPECIFIED when the parent is not a reservoir.
      if(!(getBasinElement()instanceof Reservoir v)){
          logger.severe( "Not Reservoir");
          return RouteMethod.UNSPECIFIED;
      }else {
          method= v.getRouteMethod();
      }
      return method;
    }

}
