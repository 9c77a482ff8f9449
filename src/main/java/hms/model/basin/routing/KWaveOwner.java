/*
 * Models a river reach routed by the kinematic-wave method: it holds the reach's index parameters
 * (index flow, index celerity, invert elevation, initial outflow) and delegates channel geometry
 * to its channel object. It reads the route and saved node state from parsed command blocks.
 * finishRoute builds a ReservoirRouter around a ShapedChannel solver and splits the reach into
 * segments from the chosen index value, so it must run before onStart, getIterationCount,
 * computeStorageAt, prepareModel or resetState. During a run, routeFlow seeds the node-flow
 * profile, computeStorageAt advances it and prepareModel routes each step's inflow. The node
 * flows, the per-subreach losses and the prescribed flag are shared between these calls.
 */
package hms.model.basin.routing;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.ChannelShape;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.DataUtil;
import hms.model.data.UnitConversion;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Parameter edits made here reach listeners through commitChange, applyShape and applyIndexMethod;
 * geometry edits go to the KWaveChannel returned by getRouteData.
 */
public class KWaveOwner extends Route {
   private static final Logger LOGGER = Logger.getLogger(KWaveOwner.class.getName());
   /**
    * Static templates for the four kinematic parameters, built in the static block; each instance
    * works on its own copies made in the constructors.
    */
   private static final ModelParameter flowParam;
   private static final ModelParameter celerityParam;
   private static final ModelParameter invertParam;
   private static final ModelParameter initialOutflowParam;
   /**
    * Template list searched by createParameter, in the order index flow, celerity, initial
    * outflow, invert; it is initialised before the static block runs, so the block can add to it.
    */
   private static final List<Parameter<?>> PARAMS = new ArrayList();
   /**
    * Node count of the current profile, taken in routeFlow from either the solver's iteration
    * count or the stored node count.
    */
   private int nodeCount = 0;
   /**
    * Flow at each node. Index 0 is the upstream end and the last index is the downstream end,
    * whose value computeStorageAt returns.
    */
   private double[] flows;
   /**
    * True when routeFlow has already filled the profile for the current step, so the next
    * computeStorageAt skips its own routing once.
    */
   private boolean prescribed;
   /**
    * Node count read by parseBlock from a saved NumberNodes line; zero when none was read.
    */
   private int storedNodeCount;
   /**
    * Node flows read from FlowAtNode lines and used by routeFlow to restart from saved state.
    */
   private double[] storedFlows;
   /**
    * Loss for each subreach in the live profile; it holds one entry fewer than flows.
    */
   private double[] subreachLoss;
   /**
    * Subreach losses read by parseBlock; sized storedNodeCount - 1 when the first SubreachLoss
    * line arrives.
    */
   private double[] subreachLosses;
   /**
    * Starts as UNSPECIFIED, which validate reports as an error and finishRoute rejects.
    */
   private IndexMethod indexMethod;
   private final ModelParameter celerityParamCopy;
   private final ModelParameter flowParamCopy;
   private final ModelParameter invertParamCopy;
   /**
    * Stage and velocity output series, created lazily on first access by their getters.
    */
   private SimulationTimeSeries stageSeries;
   private SimulationTimeSeries velocitySeries;
   /**
    * Created in finishRoute; every run-time method below dereferences it without a null check.
    */
   private ReservoirRouter reservoirRouter;

   /**
    * Each parameter copy is made in the basin's unit system, and the inherited element field holds
    * the initial-outflow copy.
    */
   public KWaveOwner(BasinModel basin, SimulationTimeSeries stageFreq, SimulationTimeSeries qSeries) {
      super(basin, stageFreq, qSeries);
      this.flows = null;
      this.prescribed = false;
      this.storedNodeCount = 0;
      this.storedFlows = null;
      this.indexMethod = IndexMethod.UNSPECIFIED;
      int unitSystem = basin.getUnitSystem();
      this.celerityParamCopy = new ModelParameter(celerityParam, unitSystem);
      this.flowParamCopy = new ModelParameter(flowParam, unitSystem);
      this.element = new ModelParameter(initialOutflowParam, unitSystem);
      this.invertParamCopy = new ModelParameter(invertParam, unitSystem);
      this.setChannelType(hms.model.basin.routing.ChannelShape.KINEMATIC_WAVE);
   }

   /**
    * Copy constructor: parameters get fresh ModelParameter copies, and the node arrays are copied
    * only up to their counts, so from.flows must hold at least nodeCount values and
    * from.storedFlows at least storedNodeCount. The router, the loss arrays and the series start
    * unset, as in the first constructor.
    */
   public KWaveOwner(KWaveOwner from, BasinModel basin, SimulationTimeSeries stageFreq, SimulationTimeSeries qSeries) {
      super(from, basin, stageFreq, qSeries);
      this.nodeCount = from.nodeCount;
      this.prescribed = from.prescribed;
      this.storedNodeCount = from.storedNodeCount;
      this.indexMethod = from.getIndexType();
      this.celerityParamCopy = new ModelParameter(from.getCelerityParam());
      this.flowParamCopy = new ModelParameter(from.getFlowParam());
      this.element = new ModelParameter(from.getElement());
      this.invertParamCopy = new ModelParameter(from.getInvertParam());
      if (this.nodeCount > 0) {
         this.flows = new double[this.nodeCount];
         System.arraycopy(from.flows, 0, this.flows, 0, this.nodeCount);
      } else {
         this.flows = null;
      }

      if (this.storedNodeCount > 0) {
         this.storedFlows = new double[this.storedNodeCount];
         System.arraycopy(from.storedFlows, 0, this.storedFlows, 0, this.storedNodeCount);
      } else {
         this.storedFlows = null;
      }

   }

   @Override
   public void dispose() {
      // Drops both node arrays before the superclass disposes of its own state.
      this.flows = null;
      this.storedFlows = null;
      super.dispose();
   }

   private ModelParameter getCelerityParam() {
      return this.celerityParamCopy;
   }

   /** The index celerity and flow and the invert are typed in the reach's units too. */
   @Override
   public void setUnitSystem(int unitSystem) {
      super.setUnitSystem(unitSystem);
      this.celerityParamCopy.setUnitSystem(unitSystem);
      this.flowParamCopy.setUnitSystem(unitSystem);
      this.invertParamCopy.setUnitSystem(unitSystem);
   }

   /**
    * Builds a new ParameterValue from the celerity parameter's values while holding the lock, so
    * the value is read under the same lock the setters use.
    */
   public ParameterValue copyCelerityValue() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getCelerityParam().getParams());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   private ModelParameter getFlowParam() {
      return this.flowParamCopy;
   }

   /**
    * Same locked pattern as copyCelerityValue, applied to the index flow parameter.
    */
   public ParameterValue getFlowValue() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getFlowParam().getParams());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   private ModelParameter getInvertParam() {
      return this.invertParamCopy;
   }

   /**
    * Same locked pattern, applied to the invert elevation parameter.
    */
   public ParameterValue getInvertValue() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getInvertParam().getParams());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   public IndexMethod getIndexType() {
      return this.indexMethod;
   }

   /**
    * The comparison and the assignment happen under the lock, but listeners are notified in the
    * finally block after unlocking, so handlers run without the lock held. The early return still
    * passes through the finally block. Setting the current value again notifies no one.
    */
   public void setIndexType(IndexMethod indexMethod) {
      boolean needsNotification = false;
      this.lock.lock();

      try {
         if (indexMethod != this.indexMethod) {
            this.indexMethod = indexMethod;
            needsNotification = true;
            return;
         }
      } finally {
         this.lock.unlock();
         if (needsNotification) {
            this.applyIndexMethod(this.indexMethod);
         }

      }

   }

   /**
    * Assumes the channel from getChannel is a KWaveChannel; any other type throws
    * ClassCastException here.
    */
   public KWaveChannel getRouteData() {
      return (KWaveChannel)this.getChannel();
   }

   /**
    * The stage series joins the output list only when an invert elevation is defined; the velocity
    * series is always added. Each series is tagged with its kind before it is returned.
    */
   @Override
   public List<HmsTimeSeries> getTimeSeries() {
      List timeSeries = super.getTimeSeries();
      if (this.getInvertParam().getParams().isDefined()) {
         HmsTimeSeries stage = this.getStageSeries().getSeries();
         stage.setDataState(SeriesType.create(SeriesKind.STAGE_SIM));
         timeSeries.add(stage);
      }

      HmsTimeSeries velocity = this.getVelocitySeries().getSeries();
      velocity.setDataState(SeriesType.create(SeriesKind.FLOW_VELOCITY));
      timeSeries.add(velocity);
      return timeSeries;
   }

   /**
    * The geometry setters below pass their value to the channel and return the channel's integer
    * status unchanged.
    */
   public int setShape(String value) {
      return this.getRouteData().setShape(value);
   }

   /**
    * applyString parses the text into the celerity copy; the index-flow and invert setters use the
    * same helpers.
    */
   public int setCelerityFromString(String text) {
      return this.applyString(this.getCelerityParam(), text);
   }

   public int setCelerity(HecDouble value) {
      return this.applyDouble(this.getCelerityParam(), value);
   }

   public int setFlowFromString(String text) {
      return this.applyString(this.getFlowParam(), text);
   }

   public int setFlow(HecDouble value) {
      return this.applyDouble(this.getFlowParam(), value);
   }

   public int setInvertFromString(String invert) {
      return this.applyString(this.getInvertParam(), invert);
   }

   public int setInvert(HecDouble inv) {
      return this.applyDouble(this.getInvertParam(), inv);
   }

   public int setLength(HecDouble len) {
      return this.getRouteData().setLength(len);
   }

   public int setLengthFromString(String value) {
      return this.getRouteData().setLengthFromString(value);
   }

   public int setEnergySlope(HecDouble slope) {
      return this.getRouteData().setEnergySlope(slope);
   }

   public int setEnergySlopeFromString(String value) {
      return this.getRouteData().setEnergySlopeFromString(value);
   }

   public int setWidth(HecDouble value) {
      return this.getRouteData().setWidth(value);
   }

   public int setWidthFromString(String value) {
      return this.getRouteData().setWidth(value);
   }

   public int setSideSlope(HecDouble value) {
      return this.getRouteData().setSideSlope(value);
   }

   public int setSideSlopeFromString(String value) {
      return this.getRouteData().setSideSlope(value);
   }

   public int setManningsN(HecDouble value) {
      return this.getRouteData().setManningsN(value);
   }

   public int setManningsNFromString(String value) {
      return this.getRouteData().setManningsNFromString(value);
   }

   public int setStepsFromString(String value) {
      return this.getRouteData().setSteps(value);
   }

   public ChannelShape getShape() {
      return this.getRouteData().getSectionShape();
   }

   public ParameterValue getLengthRange() {
      return this.getRouteData().getLengthRange();
   }

   public ParameterValue getEnergySlopeRange() {
      return this.getRouteData().getEnergySlopeRange();
   }

   public ParameterValue getWidthRange() {
      return this.getRouteData().getWidthRange();
   }

   public ParameterValue getSideSlopeRange() {
      return this.getRouteData().getSideSlopeRange();
   }

   public ParameterValue getManningsRange() {
      return this.getRouteData().getManningsRange();
   }

   public ParameterValue getStepsRange() {
      return this.getRouteData().getStepsRange();
   }

   /**
    * Created once and reused. The series holds instantaneous values and carries a unit conversion
    * labelled M and FT, whose factor comes from UnitConversion.conversionFactor.
    */
   protected SimulationTimeSeries getStageSeries() {
      if (this.stageSeries == null) {
         double metersFeetFactor = UnitConversion.conversionFactor(100, 200);
         this.stageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", metersFeetFactor));
         this.stageSeries.setRecordType(SeriesKind.STAGE_SIM);
      }

      return this.stageSeries;
   }

   /**
    * Built as a FlowSeries with an M/S to FT/S labelled conversion; onTextUpdate depends on that
    * series type.
    */
   protected SimulationTimeSeries getVelocitySeries() {
      if (this.velocitySeries == null) {
         double metersFeetFactor = UnitConversion.conversionFactor(100, 200);
         this.velocitySeries = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("M/S", "FT/S", metersFeetFactor));
         this.velocitySeries.setRecordType(SeriesKind.FLOW_VELOCITY);
      }

      return this.velocitySeries;
   }

   @Override
   public void onTextUpdate(String name, String unit, String version) {
      super.onTextUpdate(name, unit, version);
      this.getStageSeries().setLocation(name, unit, DataUtil.getStageSim(), version);
      this.getVelocitySeries().setLocation(name, unit, DataUtil.getFlowSim(), version);
      // A run names the series after giving them its time window, which the velocity series (a
      // flow series) takes only once named: it takes the stage series' window here.
      if (this.getStageSeries().getStartTime() != null) {
         this.getVelocitySeries().setTimeWindow(this.getStageSeries().getStartTime(), this.getStageSeries().getEndTime(), this.getStageSeries().getInterval());
      }
   }

   @Override
   public void onTimeWindowUpdate(LocalDateTime start, LocalDateTime end, int actualInterval) {
      super.onTimeWindowUpdate(start, end, actualInterval);
      this.getStageSeries().setTimeWindow(start, end, actualInterval);
      this.getVelocitySeries().setTimeWindow(start, end, actualInterval);
   }

   @Override
   public synchronized void setTimeInterval(int digits) {
      this.getRouteData().resize(digits);
      this.getInvertParam().setDecimals(digits);
      this.getCelerityParam().setDecimals(digits);
      this.getFlowParam().setDecimals(digits);
      super.setTimeInterval(digits);
   }

   @Override
   public RouteMethod getMethod() {
      return RouteMethod.KINEMATIC_WAVE_ROUTE;
   }

   /**
    * True when Route.isNoneMode accepts the flag or the flag is CONSTANT; the equals check runs
    * only when the first test fails.
    */
   public static boolean isNoneOrConstant(BasinFlag flag) {
      boolean val = Route.isNoneMode(flag);
      if (!val && flag.equals(BasinFlag.CONSTANT)) {
         val = true;
      }

      return val;
   }

   @Override
   public boolean rejectsLoss(BasinFlag flag) {
      boolean result = false;
      // Any flag other than none or constant is rejected.
      if (!isNoneOrConstant(flag)) {
         result = true;
      }

      return result;
   }

   @Override
   public int validate() {
      int errors = 0;
      errors += super.validate();
      BasinModel basin = this.getBasin();
      String bName = basin.getName();
      Object[] args = new Object[]{bName};
      IndexMethod param = this.getIndexType();
      switch (param) {
         case UNSPECIFIED:
            this.reportError(40766, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
            break;
         case INDEX_FLOW: {
            ParameterValue plist = this.getFlowParam().getParams();
            if (!plist.isDefined()) {
               this.reportError(40759, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            } else if (plist.getFlags() != 0) {
               this.reportError(40760, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            }
            break;
         }
         case INDEX_CELERITY: {
            ParameterValue plist = this.getCelerityParam().getParams();
            if (!plist.isDefined()) {
               this.reportError(40764, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            } else if (plist.getFlags() != 0) {
               this.reportError(40765, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errors;
            }
            break;
         }
         default:
            throw new IllegalArgumentException("Unknown index parameter type: " + param);
      }

      return errors;
   }

   @Override
   public void finishRoute() {
      super.finishRoute();
      this.getStageSeries().setOutputUnitSystem(this.getBasin().getUnitSystem());
      this.getVelocitySeries().setOutputUnitSystem(this.getBasin().getUnitSystem());
      this.getStageSeries().applyOutputUnitSystem(this.getBasin().getUnitSystem());
      this.getVelocitySeries().applyOutputUnitSystem(this.getBasin().getUnitSystem());
      LocalDateTime start = this.getProject().getStartTime().getLocalDateTime();
      this.reservoirRouter = new ReservoirRouter(this);
      this.reservoirRouter.setTime(start);
      this.reservoirRouter.setListener(this.getChannelData());
      ReachFlowEvent loss = this.getBasin().getLoss();
      this.reservoirRouter.setLoss(loss);
      ShapedChannel solver = new ShapedChannel();
      // The steps value is truncated to an int, so 4.7 gives 4 points.
      solver.setPointCount((int)this.getStepsRange().getHecDouble().value());
      solver.setSlope(this.getEnergySlopeRange().getHecDouble().value());
      solver.setReachLength(this.getLengthRange().getSiValue().value());
      solver.setBottomWidth2(this.getWidthRange().getSiValue().value());
      solver.setSideSlope(this.getSideSlopeRange().getHecDouble().value());
      solver.setBottomWidth(this.getManningsRange().getHecDouble().value());
      solver.setShapeType(this.getShape());
      solver.setOwner(this.reservoirRouter);
      this.reservoirRouter.setState(solver);
      this.reservoirRouter.resetState();
      int dtmin = this.getProject().getIntervalMinutes();
      ParameterValue flowVal = this.getFlowValue();
      ParameterValue celerityVal = this.copyCelerityValue();
      // Under INDEX_FLOW the channel turns the index flow into a depth, clamped at zero, and the
      // wetted perimeter at that depth goes to the solver; under INDEX_CELERITY the celerity's SI
      // value goes straight through.
      double wpDepth;
      IndexMethod indexMethod = this.getIndexType();
      double wpMin;
      switch (indexMethod) {
         case UNSPECIFIED:
            throw new IllegalArgumentException("Invalid index parameter type: " + indexMethod);
         case INDEX_FLOW:
            BasinElement shape = this.getChannel();
            wpMin = shape.getDepthFromStorage(flowVal.getSiValue().value());
            if (wpMin < 0.0) {
               wpMin = 0.0;
            }

            wpDepth = shape.getWettedPerimeter(wpMin);
            break;
         case INDEX_CELERITY:
            wpDepth = celerityVal.getSiValue().value();
            break;
         default:
            throw new IllegalArgumentException("Invalid index parameter type: " + indexMethod);
      }

      // The split uses the project interval in minutes together with the index value chosen above.
      solver.splitIntoSegments(dtmin, wpDepth);
   }

   @Override
   public void onStart() {
      this.reservoirRouter.resetState();
   }

   @Override
   public int getIterationCount() {
      return this.reservoirRouter.getState().getIterations() + 1;
   }

   @Override
   public void setElementEnabled(ModelParameter parameter, boolean status) {
      if (parameter.getOwner() instanceof KinematicParameter) {
         KinematicParameter kindOfParam = (KinematicParameter)parameter.getOwner();
         if (kindOfParam == KinematicParameter.INITIAL_OUTFLOW) {
            this.setEnabled(status);
         }
      }

   }

   // Sets up the node flows, either from the saved state or from the initial condition.
   @Override
   public void routeFlow(TimeStep step, boolean writeInflow) {
      // A saved block for another route method cannot seed nodes, so the run warns and falls back
      // to the initial condition.
      if (writeInflow && !this.getRouteType().equals(this.getMethod())) {
         Object[] args = new Object[]{this.getRouteType().getDisplayName(), this.getBasin().getName()};
         this.reportError(40762, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         writeInflow = false;
      }

      // The grid size comes from the solver, and saved flows are used only when their array length
      // matches it exactly.
      this.nodeCount = this.getIterationCount();
      int gridNode = this.nodeCount;
      if (writeInflow && this.getEnabled()) {
         if (this.storedFlows == null) {
            writeInflow = false;
         } else if (this.storedFlows.length != gridNode) {
            writeInflow = false;
         }

         if (!writeInflow) {
            Object[] args = new Object[]{this.getBasin().getName()};
            this.reportError(40763, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }
      }

      // Restart path: the stored profile is copied in, the last node becomes the outflow after
      // this step, and the saved losses are summed into the storage model. For example, stored
      // flows 10, 12, 15 give an outflow of 15, and two loss values would be summed.
      if (writeInflow && this.getEnabled()) {
         this.nodeCount = this.storedNodeCount;
         this.flows = new double[this.nodeCount];
         this.subreachLoss = new double[this.nodeCount - 1];
         System.arraycopy(this.storedFlows, 0, this.flows, 0, this.nodeCount);
         double flow = this.flows[this.flows.length - 1];
         this.getOutflow().setValueAfter(step, flow);
         if (this.subreachLosses != null) {
            double summedLoss = 0.0;

            // Reads nodeCount - 1 losses; parseBlock sizes subreachLosses to the same
            // storedNodeCount - 1, so the two counts agree.
            for(int ii = 0; ii < this.nodeCount - 1; ++ii) {
               this.subreachLoss[ii] = this.subreachLosses[ii];
               summedLoss += this.subreachLoss[ii];
            }

            this.getStorageModel().storeAverage(step, summedLoss);
         }

         this.prescribed = true;
      } else {
         // Initial-condition path: a fresh zero profile is created, and losses start at zero.
         this.flows = new double[this.nodeCount];
         this.subreachLoss = new double[this.nodeCount - 1];
         this.prescribed = false;
         double total = this.getInflow().getValueAt(step);
         double value = 0.0;
         double nowei = 0.0;
         // This local count is the number of subreaches, one less than the field of the same name.
         int nodeCount = this.nodeCount - 1;
         switch (this.getInitialVariable()) {
            // Nodes are interpolated linearly from inflow to the specified outflow. With inflow
            // 10, outflow 20 and 4 subreaches, the step is (20 - 10) / 4 = 2.5, giving 10, 12.5,
            // 15, 17.5, 20.
            case SPECIFIED_OUTFLOW:
               nowei = this.getElementValues().getSiValue().value();
               value = (nowei - total) / (double)nodeCount;
               this.flows[0] = total;

               for(int ii = 0; ii < nodeCount; ++ii) {
                  this.flows[ii + 1] = total + value * (double)(ii + 1);
               }

               Arrays.fill(this.subreachLoss, 0.0);
               this.getOutflow().setValue(step, nowei);
               this.prescribed = true;
               break;
            // The profile stays at zero and prescribed stays false, so the first computeStorageAt
            // routes it. The outflow starts equal to the inflow.
            case COMBINED_INFLOW:
               this.prescribed = false;
               this.getOutflow().setValue(step, total);
               break;
            default:
               throw new IllegalArgumentException("Unknown initial variable = " + this.getInitialVariable().toString());
         }
      }

   }

   @Override
   public double computeStorageAt(TimeStep step) {
      // The number of subreaches sets the loss time-step factor; flows must already be set by
      // routeFlow.
      int gridNodes = this.flows.length - 1;
      this.basin.getLoss().setTimeStepFactor(gridNodes);
      // A profile seeded in routeFlow is used as is for one step; clearing the flag afterwards
      // makes every later step route normally.
      if (!this.prescribed) {
         this.computeRoute(step, this.getInflow().getValueAt(step), this.flows, this.subreachLoss);
      }
      this.prescribed = false;

      // The new profile is handed to the router state and to any channel data listener before the
      // downstream node value is returned.
      this.reservoirRouter.getState().setProfile(this.flows);
      this.reservoirRouter.resetState();
      double storage = this.flows[gridNodes];
      ChannelData cdata = this.getChannelData();
      if (cdata != null) {
         cdata.reset(this.flows);
      }

      return storage;
   }

   @Override
   public void prepareModel(TimeStep step) {
      double instantaneous = this.getInflow().getValueAt(step);
      double backward = this.getInflow().getValueAfter(step);
      this.reservoirRouter.updateOutflow(instantaneous, backward);
      this.reservoirRouter.route(step);
      this.getOutflow().setValueAfter(step, this.reservoirRouter.getInflow());
   }

   @Override
   public void resetState() {
      super.resetState();
      this.reservoirRouter.reportVolumes();
      this.getStageSeries().refreshBuffer();
      this.getVelocitySeries().refreshBuffer();
      BasinModel basin = this.getBasin();
      List<StatisticMeasure> stats = basin.getSummaryMeasures();
      HecDouble maxInflow = null;
      HecDouble maxWaterRise = new HecDouble();

      for (StatisticMeasure statistic : stats) {
         StatisticType stat = statistic.getType();
         if (stat.equals(StatisticType.INFLOW_MAXIMUM)) {
            maxInflow = new HecDouble((HecDouble)statistic.getValue());
            break;
         }
      }

      if (maxInflow != null) {
         maxWaterRise.set(maxInflow.value());
         double waterLevel;
         // For circular channels, a warning is raised when the depth at peak flow exceeds 90% of
         // the width range's SI value; for example, a width of 2 gives a threshold of 1.8.
         if (this.getShape().equals(ChannelShape.CIRCULAR)) {
            waterLevel = this.getChannel().getDepthFromStorage(maxInflow.value());
            if (waterLevel > 0.9D * this.getWidthRange().getSiValue().value()) {
               Object[] args = new Object[]{this.basin.getName()};
               this.reportError(40768, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
         }
      }

      if (maxWaterRise.isDefined()) {
         // Message arguments: 0 basin name, 1 index text, 2 computed value, 3 value unit, 4 router
         // step with one decimal, 5 length unit.
         Object[] args = new Object[]{basin.getName(), null, null, null, new HecDouble(this.reservoirRouter.getState().getStep(), 1).toString(), null};
         int unitSys = basin.getUnitSystem();
         IndexMethod indexMethod = this.getIndexType();
         switch (indexMethod) {
            case UNSPECIFIED:
               throw new IllegalArgumentException("Unknown index parameter type: " + indexMethod);
            case INDEX_FLOW:
               args[1] = this.getFlowValue().getText().toString();
               // When the unit system is 1, the peak is scaled by the HecDataConversion factor,
               // shown with no decimals and labelled cfs and ft; otherwise it is labelled m3/s and
               // m with one decimal.
               if (unitSys == 1) {
                  double conversionFactor = HecDataConversion.conversionFactor(120, 220);
                  maxWaterRise.set(maxWaterRise.value() * conversionFactor);
                  maxWaterRise.setPrecision(0);
                  args[3] = "cfs";
                  args[5] = "ft";
               } else {
                  maxWaterRise.setPrecision(1);
                  args[3] = "m3/s";
                  args[5] = "m";
               }

               args[2] = maxWaterRise.toString();
               // Relative difference below 25% gives a note, otherwise a warning: an index of 100
               // against a peak of 120 gives 0.2 and a note, while 130 gives 0.3 and a warning.
               if (Math.abs(this.getFlowValue().getDouble() - maxWaterRise.value()) / this.getFlowValue().getDouble() < 0.25D) {
                  this.reportError(40761, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
               } else {
                  this.reportError(40761, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               }
               break;
            case INDEX_CELERITY: {
               args[1] = this.copyCelerityValue().getText().toString();
               // Celerity at the peak flow is computed from the solver coefficients and then
               // compared with the index celerity under the same 25% rule.
               double waterLevel = this.celerityDepth(maxWaterRise.value());
               HecDouble pdepth = new HecDouble(waterLevel);
               if (unitSys == 1) {
                  double conversionFactor = HecDataConversion.conversionFactor(100, 200);
                  pdepth.set(pdepth.value() * conversionFactor);
                  pdepth.setPrecision(1);
                  args[3] = "ft/s";
                  args[5] = "ft";
               } else {
                  pdepth.setPrecision(1);
                  args[3] = "m/s";
                  args[5] = "m";
               }

               args[2] = pdepth.toString();
               if (Math.abs(this.copyCelerityValue().getDouble() - pdepth.value()) / this.copyCelerityValue().getDouble() < 0.25D) {
                  this.reportError(40767, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
               } else {
                  this.reportError(40767, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               }
               break;
            }
            default:
               throw new IllegalArgumentException("Unknown index parameter type: " + indexMethod);
         }

      }
   }

   // Celerity alpha * m * A^(m - 1), with A = (Q / alpha)^(1 / m).
   private double celerityDepth(double wp) {
      // Example with coefficient A = 2, exponent B = 1.5 and flow 16: area (16 / 2)^(1 / 1.5) = 4,
      // and celerity 2 * 1.5 * 4^0.5 = 6.
      HydraulicSection metric = this.reservoirRouter.getState();
      double weir = metric.getCoeffA();
      double exp = metric.getCoeffB();
      return weir * exp * Math.pow(Math.pow(wp / weir, 1.0D / exp), exp - 1.0D);
   }

   @Override
   public synchronized void applyDataSource(Route source) {
      // Only kinematic-wave sources are applied; any other source is ignored entirely, including
      // the superclass step. Values pass through their text, so the normal setters parse them, and
      // setIndexType notifies listeners.
      if (source.getMethod().equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
         KWaveOwner kroute = (KWaveOwner)source;
         this.setInvertFromString(kroute.getInvertValue().getText());
         this.setCelerityFromString(kroute.copyCelerityValue().getText());
         this.setFlowFromString(kroute.getFlowValue().getText());
         this.setIndexType(kroute.getIndexType());
         super.applyDataSource(source);
      }

   }

   @Override
   public synchronized void printDetails(PrintWriter fw) {
      super.printDetails(fw);
      IndexMethod indexMethod = this.getIndexType();
      // The index type line is printed only once a type has been chosen; all three parameter
      // summaries always follow.
      if (indexMethod != IndexMethod.UNSPECIFIED) {
         fw.println("     Index Parameter Type: " + indexMethod.toString());
      }

      this.getCelerityParam().printSummary(fw);
      this.getFlowParam().printSummary(fw);
      this.getInvertParam().printSummary(fw);
   }

   @Override
   public int printSummary(PrintWriter output) {
      // A nonzero superclass result is returned at once, before any node state is written.
      int fail = super.printSummary(output);
      if (fail != 0) {
         return fail;
      } else {
         double[] flows = null;
         // Writes the router state's profile node by node, then nodeCount - 1 subreach losses from
         // the live array. When there is no router or no profile, it writes a node count of 0.
         if (this.reservoirRouter != null) {
            flows = this.reservoirRouter.getState().getProfile();
            if (flows != null) {
               output.println("    Number Nodes: " + flows.length);

               for (double profile : flows) {
                  output.println("    Flow at Node: " + profile);
               }

               if (this.subreachLoss != null) {
                  for(int i = 0; i < this.nodeCount - 1; ++i) {
                     output.println("    Subreach Loss: " + this.subreachLoss[i]);
                  }
               }
            }
         }

         if (flows == null) {
            output.println("    Number Nodes: 0");
         }

         output.println("  End Route:");
         return 0;
      }
   }

   @Override
   public void applyCommands(List<ParsedLine> commands) {
      super.applyCommands(commands);
      ParameterValue params = new ParameterValue();

      for (ParsedLine command : commands) {
         if (!command.used) {
            if (command.key.compareToIgnoreCase("Length") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setLengthFromString(params.getText());
               continue;
            }

            if (command.key.compareToIgnoreCase("EnergySlope") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setEnergySlopeFromString(params.getText());
               continue;
            }

            if (command.key.compareToIgnoreCase("ManningsN") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setManningsNFromString(params.getText());
               continue;
            }

            if (command.key.compareToIgnoreCase("NumberOfIncrements") == 0) {
               command.used = true;
               this.setStepsFromString(command.value);
               continue;
            }

            if (command.key.compareToIgnoreCase("invertelevation") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setInvertFromString(params.getText());
               continue;
            }

            if (command.key.equalsIgnoreCase("InitialOutflow")) {
               command.used = true;
               params.parse(command.value, 2);
               this.setInitialOutflow(params.getText());
               continue;
            }

            if (command.key.compareToIgnoreCase("Shape") == 0) {
               command.used = true;
               this.setShape(command.value);
               continue;
            }

            if (command.key.compareToIgnoreCase("Width") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setWidthFromString(params.getText());
               continue;
            }

            if (command.key.compareToIgnoreCase("SideSlope") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setSideSlopeFromString(params.getText());
               continue;
            }

            // IndexFlow picks the flow method only when none is set yet; IndexCelerity never picks
            // one. A later IndexParameterType line overrides either choice.
            if (command.key.compareToIgnoreCase("IndexFlow") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setFlowFromString(params.getText());
               if (this.getIndexType().equals(IndexMethod.UNSPECIFIED)) {
                  this.setIndexType(IndexMethod.INDEX_FLOW);
               }
               continue;
            }

            if (command.key.compareToIgnoreCase("IndexCelerity") == 0) {
               command.used = true;
               params.parse(command.value, 2);
               this.setCelerityFromString(params.getText());
               continue;
            }

            if (command.key.equalsIgnoreCase("IndexParameterType")) {
               command.used = true;
               this.setIndexType(IndexMethod.fromInternalName(command.value));
            }
         }
      }
   }

   @Override
   public int parseBlock(String title, List<ParsedLine> commands) {
      int retval = 0;
      this.setRouteType(RouteMethod.fromInternalName(title));
      if (this.getRouteType().equals(this.getMethod())) {
         this.storedNodeCount = 0;
         int nodeIndex = 0;
         int lossIndex = 0;
         int lossCount = 0;
         this.subreachLosses = null;

         for (ParsedLine parsedLine : commands) {
            if (!parsedLine.used) {
               // Integer.parseInt throws NumberFormatException on non-numeric text; a positive
               // count allocates a new flow array and restarts the node index.
               if (parsedLine.key.compareToIgnoreCase("NumberNodes") == 0) {
                  parsedLine.used = true;
                  this.storedNodeCount = Integer.parseInt(parsedLine.value);
                  if (this.storedNodeCount > 0) {
                     this.storedFlows = new double[this.storedNodeCount];
                     nodeIndex = 0;
                  }
               } else if (parsedLine.key.compareToIgnoreCase("FlowAtNode") == 0) {
                  // FlowAtNode lines beyond the declared count are left unused rather than stored.
                  if (nodeIndex < this.storedNodeCount) {
                     this.storedFlows[nodeIndex] = Double.parseDouble(parsedLine.value);
                     ++nodeIndex;
                     parsedLine.used = true;
                  }
               } else if (parsedLine.key.compareToIgnoreCase("SubreachLoss") == 0) {
                  // The loss array is sized from the count already read, so NumberNodes must come
                  // before the first SubreachLoss; with a count of 0 the size is -1 and Java
                  // throws NegativeArraySizeException.
                  if (this.subreachLosses == null) {
                     lossCount = this.storedNodeCount - 1;
                     this.subreachLosses = new double[lossCount];
                  }

                  if (lossIndex < lossCount) {
                     this.subreachLosses[lossIndex] = Double.parseDouble(parsedLine.value);
                     ++lossIndex;
                     parsedLine.used = true;
                  }
               } else if (parsedLine.key.compareToIgnoreCase("EndRoute") == 0) {
                  parsedLine.used = true;
                  break;
               }
            }
         }

         this.setModified(true);
      } else {
         this.processEndRoute(commands);
      }

      return retval;
   }

   @Override
   protected void commitChange(Parameter<?> param) {
      super.applyChange(param);
      List<RouteObserver> observers = this.copyListeners();
      ParameterValue value = new ParameterValue((ParameterValue)param.getValue());
      if (param.getOwner() instanceof KinematicParameter) {
         KinematicParameter type = (KinematicParameter)param.getOwner();

         for (RouteObserver observer : observers) {
            if (observer instanceof NullRouteHandler) {
               NullRouteHandler mark = (NullRouteHandler)observer;
               switch (type) {
                  case INITIAL_OUTFLOW:
                     mark.setInitialOutflow(value);
                     break;
                  case INVERT_ELEV:
                     mark.setInvertElevation(value);
                     break;
                  case INDEX_FLOW:
                     mark.onPrepare(value);
                     break;
                  case INDEX_CELERITY:
                     mark.onFinish(value);
               }
            } else if (Objects.requireNonNull(type) == KinematicParameter.INITIAL_OUTFLOW) {
               observer.onUpdate(value);
            }
         }
      } else if (param.getOwner() instanceof ChannelParameter) {
         ChannelParameter type = (ChannelParameter)param.getOwner();
         observers.stream().filter(NullRouteHandler.class::isInstance).map(NullRouteHandler.class::cast).forEach((handler) -> {
            switch (type) {
               case LENGTH:
                  handler.setLength(value);
                  break;
               case ENERGY_SLOPE:
                  handler.setEnergySlope(value);
                  break;
               case MANNINGS_N:
                  handler.setManningsN(value);
                  break;
               case NUMBER_STEPS:
                  handler.setNumberSteps(value);
                  break;
               case SIDE_SLOPE:
                  handler.setSideSlope(value);
                  break;
               case WIDTH:
                  handler.setWidth(value);
            }

         });
      }

   }

   protected void applyShape(ChannelShape shape) {
      // Marks the route changed, then passes the new shape to each NullRouteHandler listener.
      this.notifyChanged();
      this.copyListeners().stream().filter(NullRouteHandler.class::isInstance).map(NullRouteHandler.class::cast).forEach((handler) -> {
         handler.onChange(shape);
      });
   }

   private void applyIndexMethod(IndexMethod param) {
      // Called by setIndexType after the lock is released; only NullRouteHandler listeners receive
      // the method.
      super.notifyChanged();
      this.copyListeners().stream().filter(NullRouteHandler.class::isInstance).map(NullRouteHandler.class::cast).forEach((handler) -> {
         handler.setIndexMethod(param);
      });
   }

   @Override
   public int setValueFromDouble(Parameter<?> param, HecDouble value) {
      int status = 0;
      if (param.getOwner() instanceof KinematicParameter) {
         KinematicParameter type = (KinematicParameter)param.getOwner();
         switch (type) {
            case INITIAL_OUTFLOW:
               this.setInitialOutflow(value);
               ++status;
               break;
            case INVERT_ELEV:
               this.setInvert(value);
               ++status;
               break;
            case INDEX_FLOW:
               this.setFlow(value);
               ++status;
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + type);
         }
      } else {
         status += this.getRouteData().applyParameterValue(param, value);
      }

      return status;
   }

   @Override
   public ParameterValue getComputedValue(Parameter<?> param) {
      ParameterValue result;
      if (param.getOwner() instanceof KinematicParameter) {
         KinematicParameter type = (KinematicParameter)param.getOwner();
         switch (type) {
            case INITIAL_OUTFLOW:
               result = this.getElementValues();
               break;
            case INVERT_ELEV:
               result = this.getInvertValue();
               break;
            case INDEX_FLOW:
               result = this.getFlowValue();
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + type);
         }
      } else {
         result = this.getRouteData().getParameterValue(param);
      }

      return result;
   }

   @Override
   public ParameterOwner attachTo(ModelParameter observer) {
      ParameterOwner owner;
      if (observer.getOwner() instanceof KinematicParameter) {
         owner = this;
      } else {
         owner = this.getRouteData().transform(observer);
      }

      return owner;
   }

   @Override
   public List<ModelParameter> getInputElements() {
      List<ModelParameter> drivers = new ArrayList();
      if (this.getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
         drivers.add(this.getElement());
      }

      BasinElement chan = this.getRouteData();
      if (chan != null) {
         drivers.addAll(chan.getOutputParameters());
      }

      return drivers;
   }

   @Override
   public List<ModelParameter> getOutputElements() {
      List<ModelParameter> drivers = new ArrayList();
      if (this.getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
         drivers.add(this.getElement());
      }

      BasinElement chan = this.getRouteData();
      if (chan != null) {
         drivers.addAll(chan.getOutputParameters());
      }

      return drivers;
   }

   @Override
   public List<Parameter<?>> getTargets() {
      List<Parameter<?>> drivers = new ArrayList();
      if (this.getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
         drivers.add(this.getElement());
      }

      BasinElement chan = this.getRouteData();
      if (chan != null) {
         drivers.addAll(chan.getDefaultParameters());
      }

      return drivers;
   }

   @Override
   public List<ModelParameter> getElements() {
      List<ModelParameter> observers = new ArrayList();
      BasinElement chan = this.getChannel();
      if (chan != null) {
         observers.addAll(chan.getDefaultParameters());
      }

      if (this.getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
         observers.add(this.getElement());
      }

      return observers;
   }

   /**
    * Matches the name against the templates' type names, ignoring case, and returns a new
    * ModelParameter built from the template and the given index; names that do not match fall
    * through to KWaveChannel.findParam.
    */
   public static Parameter<?> createParameter(String name, int index) {
      for (Parameter parameter : PARAMS) {
         if (parameter.getTypeName().equalsIgnoreCase(name) && parameter instanceof ModelParameter) {
            return new ModelParameter((ModelParameter)parameter, index);
         }
      }

      return KWaveChannel.findParam(name);
   }

   static {
      // Each template pairs a minimum and maximum with SI and English unit labels: index flow
      // 0.001 to 200000, celerity 0.1 to 200, invert 0 to 20000, and initial outflow 0 to 200000.
      flowParam = new ModelParameter(KinematicParameter.INDEX_FLOW, new ParameterValue(0.001D, 200000.0D, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
      celerityParam = new ModelParameter(KinematicParameter.INDEX_CELERITY, new ParameterValue(0.1D, 200.0D, 4, UnitDimension.LENGTH_MEDIUM, "M/S", "FT/S"));
      invertParam = new ModelParameter(KinematicParameter.INVERT_ELEV, new ParameterValue(0.0D, 20000.0D, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
      initialOutflowParam = new ModelParameter(KinematicParameter.INITIAL_OUTFLOW, new ParameterValue(0.0D, 200000.0D, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
      PARAMS.add(flowParam);
      PARAMS.add(celerityParam);
      PARAMS.add(initialOutflowParam);
      PARAMS.add(invertParam);
   }

   /**
    * @return a copy of the named parameter set to the unit system.
    */
   public static Parameter<?> getParameter(String name, int unitSystem) {
      return createParameter(name, unitSystem);
   }
}
