/*
 * Routes a reservoir by controlled outflow. It holds the outlet structures (conduits, pumps,
 * spillways, dam tops, and at most one breach, seepage and release) plus an evaporation method,
 * and each time step it solves the continuity balance for the new pool elevation. Editing methods
 * change the structure lists under the inherited lock and call listeners only after unlocking.
 * rebuildRouteList flattens every structure into allRoutes, which the run-time code iterates, so
 * the list must be rebuilt after edits and before routing. A run calls resetRouting, then
 * applyRouting or setRoutingState to fix the starting elevation, outflow and storage, then
 * updateRouting once per interval. updateRouting splits the interval into sub-steps and finds each
 * sub-step's elevation with findRoot, sharing the last* fields, averageOutflow, currentStorage and
 * timeStep with computeResidual; failures surface as the -Float.MAX_VALUE sentinel and become
 * reported errors and ModelException2.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefaults;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinDataType;
import hms.model.basin.Basin;
import hms.model.basin.BrentSolver;
import hms.model.basin.DiversionLink;
import hms.model.basin.DoubleFunction;
import hms.model.basin.BasinElementType;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractPump;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.BreachBase;
import hms.model.basin.hydraulics.BroadCrestedSpillway;
import hms.model.basin.hydraulics.ChannelElement;
import hms.model.basin.hydraulics.Conduit;
import hms.model.basin.hydraulics.OblaviaConduit;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopOutletBase;
import hms.model.basin.hydraulics.GeneralOutlet;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.OgeeSpillway;
import hms.model.basin.hydraulics.Orifice;
import hms.model.basin.hydraulics.OvertopBreach;
import hms.model.basin.hydraulics.PipingBreach;
import hms.model.basin.hydraulics.SpillwayRatingCurve;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.data.math.ExtrapolatingLinearInterpolator;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.IntConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.python.icu.text.NumberFormat;

/**
 * Most accessors and editors take the inherited lock. setTimeStep, releaseTables, copyFrom and
 * printTo are instead synchronized on the instance, and the routing methods applyRouting and
 * updateRouting take neither.
 */
public class ControlledOutflowRoute extends ReservoirEvent {
   private static final Logger LOGGER = Logger.getLogger(ControlledOutflowRoute.class.getName());
   /**
    * Multiplier that buildMessageArgs applies to the solver's leftover residual when unit system 1
    * (English) is active, so that the warning reports the residual in CFS.
    */
   private static final double CONVERSION_FACTOR = HecDataConversion.conversionFactor(120, 220);
   /**
    * Templates for the three initial-condition parameters, each pairing an SI unit string with an
    * English one. The constructor and copyParameter make unit-system copies of them, and the
    * static block at the end of the class registers them in PARAMETERS.
    */
   private static final ModelParameter elevationParam = new ModelParameter(InitialConditionType.INITIAL_ELEVATION,
           new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
   private static final ModelParameter outflowParam = new ModelParameter(InitialConditionType.INITIAL_OUTFLOW,
           new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
   private static final ModelParameter storageParam = new ModelParameter(InitialConditionType.INITIAL_STORAGE,
           new ParameterValue(0.0, 1.0E8, 4, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"));
   /**
    * Filled only by the static block at the end of the class; copyParameter searches it by label.
    */
   private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
   /**
    * Flat list of every structure, rebuilt by rebuildRouteList in a fixed order. The routing code
    * iterates this list, so it is only as current as the last rebuild.
    */
   private List<BasinElement> allRoutes;
   /**
    * Get, set and remove treat a position as a 1-based index into these lists, so position p lives
    * at list index p - 1.
    */
   private List<Conduit> conduits;
   private List<AbstractSpillway> spillways;
   private List<DamTopOutletBase> damTops;
   private List<AbstractPump> pumps;
   private BreachBase breach;
   private ReleaseMethod release;
   private DamSeepageBase seepage;
   private EvaporationMethod evaporation;
   private Tailwater tailwater;
   private Tailwater auxTailwater;
   /**
    * Current pool elevation. The constructor sets it to -Float.MAX_VALUE, which marks it as not
    * yet set until applyRouting or setRoutingState runs.
    */
   private double elevation;
   /**
    * Saved-state elevation that readRoutingRecords fills. applyRouting uses it only when a saved
    * state was read and the value is not the -Float.MAX_VALUE sentinel.
    */
   private ParameterValue stage;
   /**
    * Length of the current sub-step in seconds. computeResidual and computeEvaporation divide or
    * scale by it, and updateRouting resets it at the start of each interval.
    */
   private int timeStep;
   /**
    * State at the start of the current sub-step. lastInflow holds the total outflow (primary plus
    * auxiliary) at that start, lastOutflow the total outflow at the latest probed or solved
    * elevation, and averageOutflow the mean of the interval's start and end inflow.
    */
   private double lastElevation;
   private double lastInflow;
   private double lastOutflow;
   private double lastStorage;
   /**
    * Storage at the latest probed or solved elevation. computeResidual overwrites it on every
    * evaluation.
    */
   private double currentStorage;
   private double averageOutflow;
   /**
    * When true, updateRouting shrinks or grows sub-steps according to how much elevation, outflow
    * and storage change. When false, every sub-step keeps the first one's length, clipped to the
    * interval and to the seconds left.
    */
   private boolean adaptiveControl;
   /**
    * Function passed to findRoot with a target of 0 in updateRouting. resetRouting creates a fresh
    * one for each run.
    */
   private ForwardingFunction routingState;
   /**
    * Smallest sub-step in seconds seen since resetRouting set this to Integer.MAX_VALUE.
    * writeOutputs compares it with the interval.
    */
   private int minTimeStep;
   /**
    * Minutes of intervals routed since the last flush. After it passes 43200, updateRouting
    * flushes the element's results and sets it back to 0.
    */
   private int elapsedTime;
   /**
    * Series for the auxiliary (diversion) outflow. getAuxiliaryFlowSeries creates it lazily.
    */
   private SimulationTimeSeries outflowSeries;
   /**
    * Created on first use by findRoot and then kept, so that buildMessageArgs can read the
    * residual of the most recent solve.
    */
   private BrentSolver solver = null;
   /**
    * These hold the same two precisions that the routing and initial solves pass to findRoot as
    * literals: 1e-6 for the first try and the looser 1e-4 for the retry.
    */
   private final double tolerance = 1.0E-6;
   private final double fallbackTolerance = 1.0E-4;

   /**
    * Builds an empty route: no structures, a primary and an auxiliary Tailwater, adaptive control
    * on, and an evaporation method of the unspecified type. The three initial-condition variables
    * are copied from the templates in the reservoir's unit system.
    */
   public ControlledOutflowRoute(Reservoir reservoir, SimulationTimeSeries primarySeries, SimulationTimeSeries secondarySeries) {
      super(reservoir, primarySeries, secondarySeries);
      int unitSystem = reservoir.getUnitSystem();
      this.storageVariable = new ModelParameter(storageParam, unitSystem);
      this.elevationVariable = new ModelParameter(elevationParam, unitSystem);
      this.outflowVariable = new ModelParameter(outflowParam, unitSystem);
      super.setTimeStep(unitSystem);
      this.allRoutes = new Vector<>();
      this.conduits = new Vector<>();
      this.spillways = new Vector<>();
      this.damTops = new Vector<>();
      this.pumps = new Vector<>();
      this.breach = null;
      this.release = null;
      this.seepage = null;
      this.evaporation = null;
      this.elevation = -3.4028234663852886E38;
      this.stage = new ParameterValue(ParameterDefaults.ELEVATION, reservoir.getUnitSystem());
      this.adaptiveControl = true;
      this.tailwater = new Tailwater(this, true);
      this.auxTailwater = new Tailwater(this, false);
      // evaporation was set to null just above, so createEvaporation builds a new method with
      // nothing to copy. It still calls the evaporation listeners and marks the element modified.
      this.evaporation = this.createEvaporation(LossType.UNSPECIFIED_EVAPORATION);
   }

   /**
    * Deep-copies a route for another reservoir. Each structure is rebuilt against the new
    * reservoir with the copy constructor of its own type. Structures of a type that none of the
    * instanceof chains match are left out of the copy.
    */
   public ControlledOutflowRoute(ControlledOutflowRoute source, Reservoir reservoir, SimulationTimeSeries primarySeries, SimulationTimeSeries secondarySeries) {
      super(source, reservoir, primarySeries, secondarySeries);
      this.elevation = source.elevation;
      this.stage = new ParameterValue(source.stage);
      this.adaptiveControl = source.isAdaptiveControl();
      this.allRoutes = new Vector<>();
      this.conduits = new Vector<>();
      this.spillways = new Vector<>();
      this.damTops = new Vector<>();
      this.pumps = new Vector<>();
      this.breach = null;
      this.release = null;
      this.seepage = null;
      this.evaporation = null;
      this.tailwater = new Tailwater(this, source.tailwater);
      this.auxTailwater = new Tailwater(this, source.auxTailwater);
      int count = source.conduits.size();
      if (count > 0) {
         for (int index = 0; index < count; index++) {
            Conduit conduit = source.conduits.get(index);
            if (conduit instanceof Orifice) {
               Orifice copy = new Orifice((Orifice)conduit, reservoir);
               // Each copy is inserted at its structure number minus one, so the source numbers
               // must run 1..n in list order for the inserts to line up. A number past the current
               // size + 1 makes Vector.add throw.
               this.conduits.add(copy.getStructureNumber() - 1, copy);
            } else if (conduit instanceof OblaviaConduit) {
               OblaviaConduit copy = new OblaviaConduit((OblaviaConduit)conduit, reservoir);
               this.conduits.add(copy.getStructureNumber() - 1, copy);
            } else if (conduit instanceof ChannelElement) {
               ChannelElement copy = new ChannelElement((ChannelElement)conduit, reservoir);
               this.conduits.add(copy.getStructureNumber() - 1, copy);
            } else if (conduit instanceof GeneralOutlet) {
               GeneralOutlet copy = new GeneralOutlet((GeneralOutlet)conduit, reservoir);
               this.conduits.add(copy.getStructureNumber() - 1, copy);
            }
         }
      }

      count = source.pumps.size();
      if (count > 0) {
         for (int index = 0; index < count; index++) {
            AbstractPump pump = source.pumps.get(index);
            if (pump instanceof HeadDischargePump) {
               HeadDischargePump copy = new HeadDischargePump((HeadDischargePump)pump, reservoir);
               this.pumps.add(copy.getStructureNumber() - 1, copy);
            }
         }
      }

      count = source.spillways.size();
      if (count > 0) {
         for (int index = 0; index < count; index++) {
            AbstractSpillway spillway = source.spillways.get(index);
            if (spillway instanceof OgeeSpillway) {
               OgeeSpillway copy = new OgeeSpillway((OgeeSpillway)spillway, reservoir);
               this.spillways.add(copy.getStructureNumber() - 1, copy);
            } else if (spillway instanceof BroadCrestedSpillway) {
               BroadCrestedSpillway copy = new BroadCrestedSpillway((BroadCrestedSpillway)spillway, reservoir);
               this.spillways.add(copy.getStructureNumber() - 1, copy);
            } else if (spillway instanceof SpillwayRatingCurve) {
               SpillwayRatingCurve copy = new SpillwayRatingCurve((SpillwayRatingCurve)spillway, reservoir);
               this.spillways.add(copy.getStructureNumber() - 1, copy);
            }
         }
      }

      count = source.damTops.size();
      if (count > 0) {
         for (int index = 0; index < count; index++) {
            DamTopOutletBase damTop = source.damTops.get(index);
            if (damTop instanceof DamTopElement) {
               DamTopElement copy = new DamTopElement((DamTopElement)damTop, reservoir);
               this.damTops.add(copy.getStructureNumber() - 1, copy);
            } else if (damTop instanceof NonLevelDamTop) {
               NonLevelDamTop copy = new NonLevelDamTop((NonLevelDamTop)damTop, reservoir);
               this.damTops.add(copy.getStructureNumber() - 1, copy);
            }
         }
      }

      // Breach, release and seepage are copied only when they are of a subtype that the branch
      // knows; any other subtype leaves this route without that structure.
      if (source.breach != null) {
         if (source.breach instanceof OvertopBreach) {
            this.breach = new OvertopBreach((OvertopBreach)source.breach, reservoir);
         } else if (source.breach instanceof PipingBreach) {
            this.breach = new PipingBreach((PipingBreach)source.breach, reservoir);
         }
      }

      if (source.release != null && source.release instanceof GageRelease) {
         this.release = new GageRelease((GageRelease)source.release, reservoir);
      }

      if (source.seepage != null && source.seepage instanceof DamSeepage) {
         this.seepage = new DamSeepage((DamSeepage)source.seepage, reservoir);
      }

      if (source.evaporation != null) {
         // replaceEvaporation copies the method without calling listeners or marking the element
         // modified, unlike createEvaporation.
         this.replaceEvaporation(source.evaporation);
      }
   }

   /**
    * Disposes every structure and drops all lists, both tailwaters and the solver, then lets the
    * superclass release its tables. Afterwards the structure lists are null, so the counts,
    * getters, editors and routing methods must not be called on this instance again.
    */
   @Override
   public synchronized void releaseTables() {
      int count = this.conduits.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.conduits.get(index)).dispose();
      }

      this.conduits.clear();
      this.conduits = null;
      count = this.pumps.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.pumps.get(index)).dispose();
      }

      this.pumps.clear();
      this.pumps = null;
      count = this.spillways.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.spillways.get(index)).dispose();
      }

      this.spillways.clear();
      this.spillways = null;
      count = this.damTops.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.damTops.get(index)).dispose();
      }

      this.damTops.clear();
      this.damTops = null;
      if (this.breach != null) {
         this.breach.dispose();
         this.breach = null;
      }

      if (this.seepage != null) {
         this.seepage.dispose();
         this.seepage = null;
      }

      if (this.release != null) {
         this.release.dispose();
         this.release = null;
      }

      this.allRoutes.clear();
      this.allRoutes = null;
      this.stage = null;
      this.tailwater.release();
      this.tailwater = null;
      this.auxTailwater.release();
      this.auxTailwater = null;
      this.solver = null;
      super.releaseTables();
   }

   /**
    * If the current method already has the requested type, it is returned unchanged and nothing is
    * notified. Otherwise the new type is built, it copies the old method's settings, and the old
    * method is released. UNSPECIFIED and ZERO both give ZeroEvaporation. Any other unknown type
    * throws IllegalArgumentException and leaves the old method in place.
    */
   private EvaporationMethod createEvaporation(LossType lossType) {
      boolean replaced = false;
      this.lock.lock();

      try {
         if (this.evaporation != null && this.evaporation.getLossType().equals(lossType)) {
            return this.evaporation;
         }

         EvaporationMethod previous = this.evaporation;
         switch (lossType) {
            case MONTHLY_EVAPORATION:
               this.evaporation = new MonthlyEvaporation(this.getElement());
               break;
            case UNSPECIFIED_EVAPORATION:
            case ZERO_EVAPORATION:
               this.evaporation = new ZeroEvaporation(this.getElement());
               break;
            default:
               throw new IllegalArgumentException("Unknown evaporation type: " + lossType);
         }

         if (previous != null) {
            this.evaporation.copyFrom(previous);
            previous.release();
         }

         replaced = true;
         return this.evaporation;
      } finally {
         this.lock.unlock();
         // Listeners run only after the lock is released, and only when a new method was
         // installed.
         if (replaced) {
            this.notifyEvaporationChange();
            this.getElement().markModified();
         }
      }
   }

   /**
    * Releases the current method and installs a copy of source for this element. The copy is
    * chosen by source's loss type, so the cast must match that type. An unknown type throws after
    * the old method has already been released, which leaves evaporation null.
    */
   private EvaporationMethod replaceEvaporation(EvaporationMethod source) {
      this.lock.lock();

      try {
         if (this.evaporation != null) {
            this.evaporation.release();
            this.evaporation = null;
         }

         LossType lossType = source.getLossType();
         switch (lossType) {
            case MONTHLY_EVAPORATION:
               this.evaporation = new MonthlyEvaporation((MonthlyEvaporation)source, this.getElement());
               break;
            case UNSPECIFIED_EVAPORATION:
            case ZERO_EVAPORATION:
               this.evaporation = new ZeroEvaporation((ZeroEvaporation)source, this.getElement());
               break;
            default:
               throw new IllegalArgumentException("Unknown evaporation type: " + lossType);
         }

         return this.evaporation;
      } finally {
         this.lock.unlock();
      }
   }

   public int getConduitCount() {
      this.lock.lock();

      try {
         return this.conduits.size();
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * Positions are 1-based, and any position outside 1..count returns null rather than throwing.
    * The pump, spillway and dam-top getters below follow the same rule.
    */
   public Conduit getConduit(int position) {
      this.lock.lock();

      try {
         Conduit conduit = null;
         if (position > 0 && position <= this.conduits.size()) {
            conduit = this.conduits.get(position - 1);
         }

         return conduit;
      } finally {
         this.lock.unlock();
      }
   }

   public int getPumpCount() {
      this.lock.lock();

      try {
         return this.pumps.size();
      } finally {
         this.lock.unlock();
      }
   }

   public AbstractPump getPump(int position) {
      this.lock.lock();

      try {
         AbstractPump pump = null;
         if (position > 0 && position <= this.pumps.size()) {
            pump = this.pumps.get(position - 1);
         }

         return pump;
      } finally {
         this.lock.unlock();
      }
   }

   public int getSpillwayCount() {
      this.lock.lock();

      try {
         return this.spillways.size();
      } finally {
         this.lock.unlock();
      }
   }

   public AbstractSpillway getSpillway(int position) {
      this.lock.lock();

      try {
         AbstractSpillway spillway = null;
         if (position > 0 && position <= this.spillways.size()) {
            spillway = this.spillways.get(position - 1);
         }

         return spillway;
      } finally {
         this.lock.unlock();
      }
   }

   public int getDamTopCount() {
      this.lock.lock();

      try {
         return this.damTops.size();
      } finally {
         this.lock.unlock();
      }
   }

   public DamTopOutletBase getDamTop(int position) {
      this.lock.lock();

      try {
         DamTopOutletBase damTop = null;
         if (position > 0 && position <= this.damTops.size()) {
            damTop = this.damTops.get(position - 1);
         }

         return damTop;
      } finally {
         this.lock.unlock();
      }
   }

   public boolean hasBreach() {
      this.lock.lock();

      try {
         return this.breach != null;
      } finally {
         this.lock.unlock();
      }
   }

   public BreachBase getBreach() {
      this.lock.lock();

      try {
         BreachBase result = null;
         if (this.breach != null) {
            result = this.breach;
         }

         return result;
      } finally {
         this.lock.unlock();
      }
   }

   public boolean hasSeepage() {
      this.lock.lock();

      try {
         return this.seepage != null;
      } finally {
         this.lock.unlock();
      }
   }

   public DamSeepageBase getSeepage() {
      this.lock.lock();

      try {
         DamSeepageBase result = null;
         if (this.seepage != null) {
            result = this.seepage;
         }

         return result;
      } finally {
         this.lock.unlock();
      }
   }

   public boolean hasRelease() {
      this.lock.lock();

      try {
         return this.release != null;
      } finally {
         this.lock.unlock();
      }
   }

   public ReleaseMethod getRelease() {
      this.lock.lock();

      try {
         ReleaseMethod result = null;
         if (this.release != null) {
            result = this.release;
         }

         return result;
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * True only when an evaporation method exists and its loss type is MONTHLY_EVAPORATION.
    * resetRouting, writeOutputs and copyFrom branch on this.
    */
   public boolean isMonthlyEvaporation() {
      this.lock.lock();

      try {
         boolean monthly = false;
         if (this.evaporation != null && this.evaporation.getLossType().equals(LossType.MONTHLY_EVAPORATION)) {
            monthly = true;
         }

         return monthly;
      } finally {
         this.lock.unlock();
      }
   }

   public EvaporationMethod getEvaporation() {
      this.lock.lock();

      try {
         EvaporationMethod result = null;
         if (this.evaporation != null) {
            result = this.evaporation;
         }

         return result;
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * The tailwater getters take no lock. releaseTables sets both tailwaters to null.
    */
   public Tailwater getTailwater() {
      return this.tailwater;
   }

   public Tailwater getAuxTailwater() {
      return this.auxTailwater;
   }

   public boolean isAdaptiveControl() {
      return this.adaptiveControl;
   }

   /** The adaptive control choice, as the reservoir editor sets it. */
   public void setAdaptive(boolean enabled) {
      this.setAdaptiveControl(enabled);
   }

   /** @return the number of outlets (conduits), as the editors ask for it */
   public int getOutletCount() {
      return this.getConduitCount();
   }

   /** @return the dam seepage, as the element editor asks for it */
   public DamSeepageBase getDamSeepageMethod() {
      return this.getSeepage();
   }

   /** @return the release method, as the release panel asks for it */
   public ReleaseMethod getReleaseMethod() {
      return this.getRelease();
   }

   @Override
   public RouteMethod getRouteMode() {
      return RouteMethod.CONTROLLED_OUTFLOW;
   }

   /**
    * Counts the structures whose isDiversion is true, across the four lists and the single breach,
    * seepage and release. It reads the structure fields directly rather than allRoutes, so the
    * count does not depend on rebuildRouteList.
    */
   public int countActiveComponents() {
      this.lock.lock();

      try {
         int count = 0;

         for (Conduit conduit : this.conduits) {
            if (conduit.isDiversion()) {
               count++;
            }
         }

         for (AbstractSpillway spillway : this.spillways) {
            if (spillway.isDiversion()) {
               count++;
            }
         }

         for (AbstractPump pump : this.pumps) {
            if (pump.isDiversion()) {
               count++;
            }
         }

         for (DamTopOutletBase damTop : this.damTops) {
            if (damTop.isDiversion()) {
               count++;
            }
         }

         // A NullPointerException from one of the single-structure checks is logged, and that
         // structure is not counted.
         try {
            if (this.breach != null && this.breach.isDiversion()) {
               count++;
            }
         } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
         }

         try {
            if (this.seepage != null && this.seepage.isDiversion()) {
               count++;
            }
         } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
         }

         try {
            if (this.release != null && this.release.isDiversion()) {
               count++;
            }
         } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
         }

         return count;
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * True when any route in allRoutes is a diversion. It reads allRoutes without rebuilding it, so
    * the answer reflects the last rebuildRouteList. Routing uses it to decide whether the
    * auxiliary outflow, its series and the auxiliary tailwater are computed.
    */
   @Override
   public boolean usesFixedInflow() {
      for (BasinElement route : this.allRoutes) {
         if (route.isDiversion()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Puts a conduit of the given type at a 1-based position, and position <= 0 appends. If the
    * conduit already there has that type, it is returned unchanged and nothing is notified.
    * Otherwise the conduit there is disposed and removed, and a new one of the type is numbered
    * with the position and inserted in its place.
    */
   public Conduit setConduit(StructureType structureType, int position) {
      boolean replaced = false;
      boolean added = false;
      Conduit conduit = null;
      this.lock.lock();

      try {
         // Example: with 2 conduits, a position of -1 becomes 3, which is an append.
         if (position <= 0) {
            position = this.conduits.size() + 1;
         }

         // Vector.get throws ArrayIndexOutOfBoundsException for a position past the end, which
         // here means there is nothing to replace.
         try {
            conduit = this.conduits.get(position - 1);
            if (conduit != null && conduit.getStructureType().equals(structureType)) {
               return conduit;
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            conduit = null;
         }

         if (conduit != null) {
            replaced = true;
            conduit.dispose();
            conduit = null;
            this.conduits.remove(position - 1);
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case ORIFICE:
               conduit = new Orifice(reservoir);
               break;
            case OBLAVIA:
               conduit = new OblaviaConduit(reservoir);
               break;
            case GATED_ORIFICE:
               conduit = new ChannelElement(reservoir);
               break;
            case GENERAL_OUTLET:
               conduit = new GeneralOutlet(reservoir);
               break;
            // An unknown type throws after a replaced conduit has already been removed, and the
            // finally block still reports that replacement.
            default:
               throw new IllegalArgumentException("Unknown conduit type: " + structureType);
         }

         // The position may be at most size + 1 here; a larger position makes the insert throw.
         conduit.setStructureNumber(position);
         this.conduits.add(position - 1, conduit);
         added = true;
         return conduit;
      } finally {
         this.lock.unlock();
         // Listeners run after the lock is released. A replacement is reported as a type change at
         // the position, a newly added conduit as an addition.
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_CONDUIT, position);
         } else if (added) {
            this.notifyRouteAdded(conduit);
         }
      }
   }

   /**
    * Removes the conduit at a 1-based position, and a position above the count is ignored. The
    * removed conduit is disposed and listeners are called only after the lock is released.
    * Conduits behind it each move down one list slot.
    */
   public void removeConduit(int position) {
      BasinElement removed = null;
      this.lock.lock();

      try {
         if (position <= this.conduits.size()) {
            removed = this.conduits.remove(position - 1);
         }
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Follows the same position and replacement rules as setConduit. HEAD_DISCHARGE_PUMP is the
    * only type it builds; any other type throws after a replaced pump has been removed.
    */
   public AbstractPump setPump(StructureType structureType, int position) {
      boolean replaced = false;
      boolean added = false;
      AbstractPump pump = null;
      this.lock.lock();

      try {
         if (position <= 0) {
            position = this.pumps.size() + 1;
         }

         try {
            pump = this.pumps.get(position - 1);
            if (pump != null && pump.getStructureType().equals(structureType)) {
               return pump;
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            pump = null;
         }

         if (pump != null) {
            replaced = true;
            pump.dispose();
            pump = null;
            this.pumps.remove(position - 1);
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case HEAD_DISCHARGE_PUMP:
               pump = new HeadDischargePump(reservoir);
               pump.setStructureNumber(position);
               this.pumps.add(position - 1, pump);
               added = true;
               return pump;
            default:
               throw new IllegalArgumentException("Unknown pump type: " + structureType);
         }
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_PUMP, position);
         } else if (added) {
            this.notifyRouteAdded(pump);
         }
      }
   }

   /**
    * Follows the same rules as removeConduit, for the pump list.
    */
   public void removePump(int position) {
      BasinElement removed = null;
      this.lock.lock();

      try {
         if (position <= this.pumps.size()) {
            removed = this.pumps.remove(position - 1);
         }
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Follows the same position and replacement rules as setConduit, with one extra step: a
    * spillway of another type has its gates removed before it is disposed.
    */
   public AbstractSpillway setSpillway(StructureType structureType, int position) {
      boolean replaced = false;
      boolean added = false;
      AbstractSpillway spillway = null;
      this.lock.lock();

      try {
         if (position <= 0) {
            position = this.spillways.size() + 1;
         }

         try {
            spillway = this.spillways.get(position - 1);
            if (spillway != null && spillway.getStructureType().equals(structureType)) {
               return spillway;
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            spillway = null;
         }

         if (spillway != null) {
            replaced = true;
            int gateCount = spillway.getGateCount();

            // Removes gate 1 once for each gate counted before the loop starts.
            for (int gate = 1; gate <= gateCount; gate++) {
               spillway.removeGate(1);
            }

            spillway.dispose();
            spillway = null;
            this.spillways.remove(position - 1);
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case BROAD_CRESTED_SPILLWAY:
               spillway = new BroadCrestedSpillway(reservoir);
               break;
            case OGEE_SPILLWAY:
               spillway = new OgeeSpillway(reservoir);
               break;
            case RATING_CURVE_SPILLWAY:
               spillway = new SpillwayRatingCurve(reservoir);
               break;
            default:
               throw new IllegalArgumentException("Unknown spillway type: " + structureType);
         }

         spillway.setStructureNumber(position);
         this.spillways.add(position - 1, spillway);
         added = true;
         return spillway;
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_SPILLWAY, position);
         } else if (added) {
            this.notifyRouteAdded(spillway);
         }
      }
   }

   /**
    * Follows the same rules as removeConduit, for the spillway list.
    */
   public void removeSpillway(int position) {
      BasinElement removed = null;
      this.lock.lock();

      try {
         if (position <= this.spillways.size()) {
            removed = this.spillways.remove(position - 1);
         }
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Follows the same rules as setConduit. It builds LEVEL_DAM_TOP and NON_LEVEL_DAM_TOP; any
    * other type throws.
    */
   public DamTopOutletBase setDamTop(StructureType structureType, int position) {
      boolean replaced = false;
      boolean added = false;
      DamTopOutletBase damTop = null;
      this.lock.lock();

      try {
         if (position <= 0) {
            position = this.damTops.size() + 1;
         }

         try {
            damTop = this.damTops.get(position - 1);
            if (damTop != null && damTop.getStructureType().equals(structureType)) {
               return damTop;
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            damTop = null;
         }

         if (damTop != null) {
            replaced = true;
            damTop.dispose();
            damTop = null;
            this.damTops.remove(position - 1);
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case LEVEL_DAM_TOP:
               damTop = new DamTopElement(reservoir);
               break;
            case NON_LEVEL_DAM_TOP:
               damTop = new NonLevelDamTop(reservoir);
               break;
            default:
               throw new IllegalArgumentException("Unknown damtop type: " + structureType);
         }

         damTop.setStructureNumber(position);
         this.damTops.add(position - 1, damTop);
         added = true;
         return damTop;
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_DAM_TOP, position);
         } else if (added) {
            this.notifyRouteAdded(damTop);
         }
      }
   }

   /**
    * Follows the same rules as removeConduit, for the dam-top list.
    */
   public void removeDamTop(int position) {
      BasinElement removed = null;
      this.lock.lock();

      try {
         if (position <= this.damTops.size()) {
            removed = this.damTops.remove(position - 1);
         }
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * The route holds at most one breach. A breach of the same type is returned unchanged.
    * Otherwise the old breach is disposed and replaced, and listeners hear of it as a type change
    * at position 1; a breach created where none existed is reported as an addition.
    */
   public BreachBase setBreach(StructureType structureType) {
      boolean replaced = false;
      BreachBase created = null;
      this.lock.lock();

      try {
         if (this.breach != null && this.breach.getStructureType().equals(structureType)) {
            return this.breach;
         }

         if (this.breach != null) {
            replaced = true;
            this.breach.dispose();
            this.breach = null;
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case OVERTOP_BREACH:
               this.breach = new OvertopBreach(reservoir);
               break;
            case PIPING_BREACH:
               this.breach = new PipingBreach(reservoir);
               break;
            default:
               throw new IllegalArgumentException("Unknown breach type: " + structureType);
         }

         created = this.breach;
         return created;
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_BREACH, 1);
         } else if (created != null) {
            this.notifyRouteAdded(created);
         }
      }
   }

   /**
    * Clears the breach under the lock, then disposes it and calls listeners outside the lock. With
    * no breach present, nothing happens.
    */
   public void removeBreach() {
      BreachBase removed = null;
      this.lock.lock();

      try {
         removed = this.breach;
         this.breach = null;
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Follows the same rules as setBreach. TABULAR_DAM_SEEPAGE is the only type it builds.
    */
   public DamSeepageBase setSeepage(StructureType structureType) {
      boolean replaced = false;
      DamSeepageBase created = null;
      this.lock.lock();

      try {
         if (this.seepage != null && this.seepage.getStructureType().equals(structureType)) {
            return this.seepage;
         }

         if (this.seepage != null) {
            replaced = true;
            this.seepage.dispose();
            this.seepage = null;
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case TABULAR_DAM_SEEPAGE:
               this.seepage = new DamSeepage(reservoir);
               created = this.seepage;
               return created;
            default:
               throw new IllegalArgumentException("Unknown seepage type: " + structureType);
         }
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_DAM_SEEPAGE, 1);
         } else if (created != null) {
            this.notifyRouteAdded(created);
         }
      }
   }

   /**
    * Follows the same pattern as removeBreach, for seepage.
    */
   public void removeSeepage() {
      DamSeepageBase removed = null;
      this.lock.lock();

      try {
         removed = this.seepage;
         this.seepage = null;
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Follows the same rules as setBreach. GAGE_RELEASE is the only type it builds.
    */
   public ReleaseMethod setRelease(StructureType structureType) {
      boolean replaced = false;
      ReleaseMethod created = null;
      this.lock.lock();

      try {
         if (this.release != null && this.release.getStructureType().equals(structureType)) {
            return this.release;
         }

         if (this.release != null) {
            replaced = true;
            this.release.dispose();
            this.release = null;
         }

         Reservoir reservoir = this.getElement();
         switch (structureType) {
            case GAGE_RELEASE:
               this.release = new GageRelease(reservoir);
               created = this.release;
               return created;
            default:
               throw new IllegalArgumentException("Unknown release type: " + structureType);
         }
      } finally {
         this.lock.unlock();
         if (replaced) {
            this.notifyRouteInserted(StructureType.UNDEFINED_RELEASE, 1);
         } else if (created != null) {
            this.notifyRouteAdded(created);
         }
      }
   }

   /**
    * Follows the same pattern as removeBreach, for the release.
    */
   public void removeRelease() {
      ReleaseMethod removed = null;
      this.lock.lock();

      try {
         removed = this.release;
         this.release = null;
      } finally {
         this.lock.unlock();
         if (removed != null) {
            removed.dispose();
            this.notifyRouteRemoved(removed);
         }
      }
   }

   /**
    * Returns the live list, not a copy. The lock covers only the read of the field, so callers
    * that iterate it see any later rebuild.
    */
   protected List<BasinElement> getAllRoutes() {
      this.lock.lock();

      try {
         return this.allRoutes;
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * Adds to the superclass count the errors from both tailwaters, each route's getParameterCount
    * and the evaporation check. With no structures at all, it reports an error and counts one. The
    * route list is rebuilt first so the check sees current edits.
    */
   @Override
   public int validate() {
      int baseCount = super.validate();
      Reservoir reservoir = this.getElement();
      int errorCount = baseCount + this.getTailwater().validate() + this.getAuxTailwater().validate();
      this.rebuildRouteList();
      if (this.allRoutes.size() < 1) {
         Object[] args = new Object[] { reservoir.getName() };
         this.notifyError(40256, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         errorCount++;
      } else {
         for (BasinElement route : this.allRoutes) {
            errorCount += route.getParameterCount();
         }
      }

      if (this.evaporation != null) {
         errorCount += this.evaporation.validate();
      }

      return errorCount;
   }

   /**
    * Passes the flag on to the release when it is a GageRelease. Any other release type fails the
    * cast, and only a warning is logged.
    */
   @Override
   public void setStageAdjustment(boolean adjust) {
      super.setStageAdjustment(adjust);
      this.lock.lock();

      try {
         if (this.release != null) {
            try {
               ((GageRelease)this.release).setStageAdjustment(adjust);
            } catch (ClassCastException e) {
               LOGGER.log(Level.WARNING, e, e::getMessage);
            }
         }
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * The order is conduits, pumps, spillways, dam tops, then breach, release and seepage when
    * present. computeOutflowAt, buildStorageTable and the per-route loops all walk the routes in
    * this order.
    */
   protected void rebuildRouteList() {
      this.lock.lock();

      try {
         if (this.allRoutes.size() > 0) {
            this.allRoutes.clear();
         }

         this.allRoutes.addAll(this.conduits);
         this.allRoutes.addAll(this.pumps);
         this.allRoutes.addAll(this.spillways);
         this.allRoutes.addAll(this.damTops);
         if (this.breach != null) {
            this.allRoutes.add(this.breach);
         }

         if (this.release != null) {
            this.allRoutes.add(this.release);
         }

         if (this.seepage != null) {
            this.allRoutes.add(this.seepage);
         }
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * After the superclass stores the value, the same value goes to every structure's
    * onStatusChange, to evaporation's setAllRates and to both tailwaters' setFixedStage. A
    * NullPointerException from a single-structure, evaporation or tailwater call is logged, and
    * the remaining calls still run.
    */
   @Override
   public synchronized void setTimeStep(int value) {
      super.setTimeStep(value);

      for (Conduit conduit : this.conduits) {
         conduit.onStatusChange(value);
      }

      for (AbstractPump pump : this.pumps) {
         pump.onStatusChange(value);
      }

      for (AbstractSpillway spillway : this.spillways) {
         spillway.onStatusChange(value);
      }

      for (DamTopOutletBase damTop : this.damTops) {
         damTop.onStatusChange(value);
      }

      try {
         if (this.breach != null) {
            this.breach.onStatusChange(value);
         }
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      try {
         if (this.seepage != null) {
            this.seepage.onStatusChange(value);
         }
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      try {
         if (this.release != null) {
            this.release.onStatusChange(value);
         }
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      try {
         if (this.evaporation != null) {
            this.evaporation.setAllRates(value);
         }
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      try {
         this.getTailwater().setFixedStage(value);
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      try {
         this.getAuxTailwater().setFixedStage(value);
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }
   }

   /**
    * Prepares a run in a fixed order: output units and tailwater links first, then the tables
    * through ensureTables, then the route list is rebuilt and every route updated. After that the
    * tailwater flow arrays are sized and a fresh routing function is made. minTimeStep and
    * elapsedTime restart so that writeOutputs and the flush counter see only this run.
    */
   @Override
   public void resetRouting() {
      super.resetRouting();
      this.getAuxiliaryFlowSeries().setOutputUnitSystem(this.getElement().getUnitSystem());
      this.getAuxiliaryFlowSeries().applyOutputUnitSystem(this.getElement().getUnitSystem());
      this.getTailwater().validateAndLink();
      this.getAuxTailwater().validateAndLink();
      if (this.isMonthlyEvaporation()) {
         this.getEvaporation().syncFromBasin();
      }

      try {
         // ensureTables' ModelException is rethrown wrapped in ModelException2.
         this.ensureTables();
      } catch (ModelException e) {
         throw new ModelException2(e);
      }

      this.rebuildRouteList();

      for (BasinElement route : this.getAllRoutes()) {
         route.update();
      }

      this.computeMinimumIndex();
      this.routingState = new ForwardingFunction(this);
      this.minTimeStep = Integer.MAX_VALUE;
      this.elapsedTime = 0;
   }

   /**
    * Any of the three initial-condition parameters switches the enabled state of the whole event.
    * Other parameters are ignored.
    */
   @Override
   public void setVariableEnabled(ModelParameter parameter, boolean enabled) {
      if (parameter.getDescriptor() instanceof InitialConditionType conditionType) {
         switch (conditionType) {
            case INITIAL_ELEVATION:
            case INITIAL_OUTFLOW:
            case INITIAL_STORAGE:
               this.setEnabled(enabled);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Sets the state at the first step. The starting elevation comes from one of three sources: the
    * saved elevation when a matching saved state was read; the elevation whose total outflow
    * equals the first inflow; or inverse interpolation of the chosen initial variable. The method
    * then records elevation, outflow, auxiliary outflow, storage and area for the step and lets
    * each route record it.
    */
   @Override
   public void applyRouting(TimeStep step, boolean useSavedState) {
      Reservoir reservoir = this.getElement();
      // A saved state from another route method cannot be used here. It is reported as a warning
      // and the start is computed instead.
      if (useSavedState && this.getRouteType() != this.getRouteMode()) {
         Object[] args = new Object[] { reservoir.getName() };
         this.notifyError(40241, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         useSavedState = false;
      }

      this.loadObservedValues();

      // Routes reset their flows, and both tailwater stages are computed, before any outflow is
      // evaluated. sumOtherRouteFlows reads those stages inside computeOutflowAt.
      for (BasinElement route : this.allRoutes) {
         route.resetFlow(step, useSavedState);
      }

      this.getTailwater().computeStage(step, useSavedState);
      this.getAuxTailwater().computeStage(step, useSavedState);

      for (BasinElement route : this.allRoutes) {
         route.setTime(step.getStartTime());
      }

      // Uses the saved elevation only when readRoutingRecords set the state-read flag and the
      // stored stage is not the -Float.MAX_VALUE sentinel.
      if (useSavedState && this.isStateRead() && this.stage.doubleValue() != -3.4028234663852886E38) {
         this.elevation = this.stage.getHecDouble().value();
         this.changed = false;
      } else if (this.isOutflowEqualsInflow()) {
         double inflow = this.getPrimarySeries().getValueAt(step);
         doubleArrayContainer elevations = new doubleArrayContainer();
         doubleArrayContainer outflows = new doubleArrayContainer();
         // Fewer than two rows leaves no range to interpolate over. The error that is reported
         // names the table that supplies the elevations, according to the table type.
         if (this.buildStorageTable(elevations, outflows) < 2) {
            if (this.getTableType().equals(TableType.ELEVATION_AREA)) {
               Object[] args = new Object[] { reservoir.getName(), this.getElevationAreaName() };
               ErrorProcessor.notifyError(40264, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if (this.getTableType().equals(TableType.ELEVATION_STORAGE)) {
               Object[] args = new Object[] { reservoir.getName(), this.getElevationStorageName() };
               ErrorProcessor.notifyError(40265, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

            throw new ModelException2();
         }

         // The inflow must fall within the sampled outflow range, and falling below the first row
         // or above the last row each gives its own error. Example: rows from 0 to 850 accept an
         // inflow of 120 but reject 900.
         if (inflow < outflows.array[0]) {
            Object[] args = new Object[] { this.element.getName() };
            ErrorProcessor.notifyError(40251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40251, args));
         }

         if (inflow > outflows.array[outflows.length - 1]) {
            Object[] args = new Object[] { this.element.getName() };
            ErrorProcessor.notifyError(40252, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40252, args));
         }

         try {
            // Interpolates elevation against total outflow to get a starting guess. The
            // interpolator throws IllegalArgumentException for a table it rejects, and that is
            // reported as an error.
            this.elevation = this.interpolator().interpolate(outflows.array, elevations.array).value(inflow);
         } catch (IllegalArgumentException e) {
            Object[] args = new Object[] { this.element.getName() };
            ErrorProcessor.notifyError(40263, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40263, args));
         }

         // The release is set to this step's time here, before the solve, and again further down
         // for every branch.
         if (this.release != null) {
            try {
               ((GageRelease)this.release).setTime(step.getTime());
            } catch (ClassCastException e) {
               LOGGER.log(Level.WARNING, e, e::getMessage);
            }
         }

         // Solve for the elevation whose total outflow matches the inflow
         SumFunction function = new SumFunction(this);
         // solved starts at the interpolated guess and keeps that value if both solves fail. Only
         // the sentinel check in the finally block turns a failure into an error.
         double solved = this.elevation;

         try {
            // The first try uses precision 1e-6. An IllegalStateException triggers one retry at
            // 1e-4, and a second failure is only logged.
            solved = this.findRoot(function, solved, inflow, 1.0E-6, step.getTime());
         } catch (IllegalStateException e) {
            try {
               solved = this.findRoot(function, solved, inflow, 1.0E-4, step.getTime());
            } catch (IllegalStateException retryError) {
               LOGGER.log(Level.WARNING, retryError, retryError::getMessage);
            }
         } finally {
            if (solved == -3.4028234663852886E38) {
               Object[] args = new Object[] { reservoir.getName() };
               ErrorProcessor.notifyError(40240, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               throw new ModelException2(ErrorProcessor.getMessage(40240, args));
            }
         }

         this.elevation = solved;
         this.changed = false;
      } else {
         // The chosen initial variable and value are mapped to an elevation. Negative infinity is
         // reported with the same error as an inflow below the table, and positive infinity with
         // the error for above it.
         this.elevation = this.inverseInterpolate(this.getInitialVariable(), this.getInitialParameter());
         if (this.elevation == Double.NEGATIVE_INFINITY) {
            Object[] args = new Object[] { reservoir.getName() };
            ErrorProcessor.notifyError(40251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40251, args));
         }

         if (this.elevation == Double.POSITIVE_INFINITY) {
            Object[] args = new Object[] { reservoir.getName() };
            ErrorProcessor.notifyError(40252, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40252, args));
         }

         this.changed = false;
      }

      // The sub-step length starts as the whole project interval in seconds, for example 3600 for
      // a 60-minute interval.
      this.timeStep = 60 * this.getProject().getTimeIntervalMinutes();
      if (this.release != null) {
         try {
            ((GageRelease)this.release).setTime(step.getTime());
         } catch (ClassCastException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
         }
      }

      double startElevation = this.elevation;
      this.getElevationSeries().setValue(step, startElevation);
      // A breach restored from a saved state has its opening set from its progress, and each dam
      // top is given the breach, before the first outflow is computed.
      if (useSavedState && this.breach != null) {
         this.breach.updateBreach(startElevation, step.getTime());
      }
      if (this.damTops.size() > 0) {
         for (DamTopOutletBase damTop : this.damTops) {
            damTop.applyTo(this.breach);
         }
      }

      // Auxiliary outflow stays 0 when no route is a diversion, so the sentinel test below then
      // depends on the primary outflow alone.
      double outflow = this.computeOutflowAt(startElevation, false);
      this.getSecondarySeries().setValue(step, outflow);
      double auxiliaryOutflow = 0.0;
      if (this.usesFixedInflow()) {
         auxiliaryOutflow = this.computeOutflowAt(startElevation, true);
         this.getAuxiliaryFlowSeries().setValue(step, auxiliaryOutflow);
      }

      if (outflow != -3.4028234663852886E38 && auxiliaryOutflow != -3.4028234663852886E38) {
         // With allowOutOfRange false, an elevation outside the table returns -1 along with a
         // reported error, and the negative check turns that into an exception.
         double storage = this.computeStorage(startElevation, false);
         if (storage < 0.0) {
            throw new ModelException2("Could not compute storage for specified elevation");
         } else {
            // Storage is written divided by 1000, and updateRouting multiplies it by 1000 when
            // reading it back. Both sides must keep the same factor.
            this.getStorageSeries().setValue(step, storage / 1000.0);
            if (this.hasAreaTable()) {
               double area = this.lookupStorage(this.elevation);
               this.getAreaSeries().setValue(step, area);
            }

            for (BasinElement route : this.allRoutes) {
               route.addRecord(step);
            }
         }
      } else {
         Object[] args = new Object[] { reservoir.getName() };
         ErrorProcessor.notifyError(40266, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(40266, args));
      }
   }

   /**
    * Returns the secondary series, which applyRouting, setRoutingState and updateRouting fill with
    * the non-diversion outflow.
    */
   @Override
   public double getInflow(TimeStep step) {
      return this.getSecondarySeries().getValueAt(step);
   }

   /**
    * Returns the auxiliary series, which holds the diversion outflow. It is written only when
    * usesFixedInflow is true.
    */
   @Override
   public double getOutflow(TimeStep step) {
      return this.getAuxiliaryFlowSeries().getValueAt(step);
   }

   /**
    * Resets the state at a step from a given variable and value, like applyRouting's last branch.
    * It has no saved-state or outflow-equals-inflow path and no infinity checks. Tailwater stages
    * are computed first, and area is recorded before outflow.
    */
   @Override
   public void setRoutingState(TimeStep step, ReservoirVariable variable, ParameterValue value) {
      this.getTailwater().computeStage(step, false);
      this.getAuxTailwater().computeStage(step, false);
      this.elevation = this.inverseInterpolate(variable, value);
      if (this.release != null) {
         try {
            ((GageRelease)this.release).setTime(step.getTime());
         } catch (ClassCastException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
         }
      }

      double startElevation = this.elevation;
      this.getElevationSeries().setValue(step, startElevation);
      if (this.hasAreaTable()) {
         double area = this.lookupStorage(startElevation);
         this.getAreaSeries().setValue(step, area);
      }

      double outflow = this.computeOutflowAt(startElevation, false);
      this.getSecondarySeries().setValue(step, outflow);
      double auxiliaryOutflow = 0.0;
      if (this.usesFixedInflow()) {
         auxiliaryOutflow = this.computeOutflowAt(startElevation, true);
         this.getAuxiliaryFlowSeries().setValue(step, auxiliaryOutflow);
      }

      if (outflow != -3.4028234663852886E38 && auxiliaryOutflow != -3.4028234663852886E38) {
         double storage = this.computeStorage(startElevation, false);
         if (storage < 0.0) {
            throw new ModelException2("Could not compute storage for specified elevation");
         } else {
            this.getStorageSeries().setValue(step, storage / 1000.0);

            for (BasinElement route : this.allRoutes) {
               route.addRecord(step);
            }
         }
      } else {
         Object[] args = new Object[] { this.getElement().getName() };
         ErrorProcessor.notifyError(40266, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(40266, args));
      }
   }

   /**
    * Routes one interval. The first sub-step is sized from the time the pool needs to draw down to
    * its limit, and each later one grows or shrinks under adaptive control until the interval's
    * seconds are used. For each sub-step, breach, evaporation, routes, tailwaters and release are
    * moved to its end time, and the elevation that zeroes the continuity residual is solved for.
    * The end state is written as the step's end values, and the evaporation summed over the kept
    * sub-steps is applied.
    */
   @Override
   public void updateRouting(TimeStep step) {
      this.updateTailwaterSources(step);
      LocalDateTime time = step.getTime();
      LocalDateTime subTime = time;
      double newElevation = 0.0;
      double evaporationLoss = 0.0;
      // Elevation column of the storage table. A solved elevation below its first value or above
      // its last value is an error.
      double[] elevations = this.getElevationArray();

      try {
         int minuteOfDay = step.getMinuteOfDay();
         double outflow = this.getSecondarySeries().getValueAt(step);
         double auxiliaryOutflow = 0.0;
         if (this.usesFixedInflow()) {
            auxiliaryOutflow = this.getAuxiliaryFlowSeries().getValueAt(step);
         }

         // The start state comes from the values written at the end of the previous step, or by
         // applyRouting for the first step. Storage is scaled back up by 1000.
         double storage = this.getStorageSeries().getValueAt(step) * 1000.0;
         // lastInflow is loaded with the total outflow at the start. computeResidual averages it
         // with the outflow at the probed elevation.
         this.lastInflow = outflow + auxiliaryOutflow;
         this.lastStorage = storage;
         double inflowStart = this.getPrimarySeries().getValueAt(step);
         double inflowEnd = this.getPrimarySeries().getValueAfter(step);
         // A negative inflow is clamped to 0. The start value is reported only at minute 1 of the day, so
         // a negative value carried from the previous end is not reported twice, while a negative
         // end value is reported every step.
         if (inflowStart < 0.0) {
            if (minuteOfDay == 1) {
               this.reportError(time);
            }

            inflowStart = 0.0;
         }

         if (inflowEnd < 0.0) {
            this.reportError(time);
            inflowEnd = 0.0;
         }

         // Mean inflow over the interval, held fixed for every sub-step. Example: 80 at the start
         // and 120 at the end give 100.
         this.averageOutflow = (inflowStart + inflowEnd) / 2.0;
         this.lastElevation = this.getElevationSeries().getValueAt(step);
         // Breach and pump states are brought to the start elevation and time before the first
         // sub-step is sized.
         if (this.breach != null) {
            this.breach.updateBreach(this.lastElevation, time);
         }

         this.updatePumpStates(this.lastElevation, step.getTime());
         int intervalMinutes = step.getIntervalMinutes();
         int intervalSeconds = 60 * intervalMinutes;
         this.timeStep = intervalSeconds;
         // getUpperLimit(2) gives, in SI, the lowest of the table top and every route's bottom
         // elevation. It drops to the table bottom for evaporation types other than the undefined,
         // unspecified and zero ones.
         double upperLimit = this.getUpperLimit(2);
         // First sub-step: time to fill or drain to the lowest outlet
         if (this.lastInflow > this.averageOutflow) {
            // When outflow exceeds mean inflow, this is the time needed to draw storage down to
            // the storage at that limit. Example: storage 50000 at the start, 14000 at the limit,
            // outflow 20 and inflow 10 give -(36000)/(10-20) = 3600 s. Storage already below the
            // limit gives a negative time, which the clamp below raises to 1. A huge quotient
            // casts to Integer.MAX_VALUE and is cut to the interval.
            this.timeStep = (int)(-(this.lastStorage - this.computeStorage(upperLimit, false)) / (this.averageOutflow - this.lastInflow));
         } else if (this.lastInflow == 0.0 && this.lastElevation >= upperLimit && this.averageOutflow > 0.0) {
            // With zero outflow, the pool at or above the limit and positive inflow, the first
            // sub-step is 5 seconds. In every other case it stays the full interval.
            this.timeStep = 5;
         }

         // The first sub-step is clamped to the range 1 second to the whole interval.
         if (this.timeStep > 60 * intervalMinutes) {
            this.timeStep = 60 * intervalMinutes;
         }

         if (this.timeStep < 1) {
            this.timeStep = 1;
         }

         if (this.timeStep < this.minTimeStep) {
            this.minTimeStep = this.timeStep;
         }

         subTime = subTime.plusSeconds(this.timeStep);
         // Seconds of the interval left after this sub-step.
         int remaining = intervalSeconds - this.timeStep;
         if (this.breach != null) {
            this.breach.updateBreach(this.lastElevation, subTime);
         }

         this.evaporation.setEvaporationTime(subTime);

         for (BasinElement route : this.allRoutes) {
            route.setTime(subTime);
         }

         this.computeTailwaterAtTime(step, remaining);
         if (this.release != null) {
            try {
               GageRelease gageRelease = (GageRelease)this.release;
               gageRelease.setTime(subTime);
               // A release that checkRelease rejects for the start storage, the mean inflow and
               // the sub-step length stops the run with a reported error.
               if (!gageRelease.checkRelease(this.lastStorage, this.averageOutflow, this.timeStep)) {
                  this.reportError(subTime);
                  throw new ModelException2();
               }
            } catch (ClassCastException e) {
               LOGGER.log(Level.WARNING, e, e::getMessage);
            }
         }

         try {
            // Solves from the start elevation for a residual of 0, using the same retry and
            // logging pattern as applyRouting.
            newElevation = this.findRoot(this.routingState, this.lastElevation, 0.0, 1.0E-6, subTime);
         } catch (IllegalStateException e) {
            try {
               newElevation = this.findRoot(this.routingState, this.lastElevation, 0.0, 1.0E-4, subTime);
            } catch (IllegalStateException retryError) {
               LOGGER.log(Level.WARNING, retryError, retryError::getMessage);
            }
         } finally {
            // This check runs in the finally block, so it also covers a value left over when both
            // solves failed. Throwing here replaces any exception in flight and leads to the catch
            // at the end of the method.
            if (newElevation == -3.4028234663852886E38 || newElevation > elevations[elevations.length - 1] || newElevation < elevations[0]) {
               throw new IllegalStateException();
            }
         }

         // Outflow and storage are recomputed at the solved elevation, because computeResidual
         // overwrites lastOutflow and currentStorage with whatever elevation it last evaluated.
         double primaryOutflow = this.computeOutflowAt(newElevation, false);
         double secondaryOutflow = this.computeOutflowAt(newElevation, true);
         if (primaryOutflow == -3.4028234663852886E38 || secondaryOutflow == -3.4028234663852886E38) {
            this.lastOutflow = -3.4028234663852886E38;
            throw new IllegalStateException();
         }

         this.lastOutflow = primaryOutflow + secondaryOutflow;
         this.currentStorage = this.computeStorage(newElevation, false);
         // Evaporation is evaluated at the mean of the start and solved elevations over the
         // sub-step length. A sentinel loss adds nothing.
         double loss = this.getEvaporation().computeLoss((this.lastElevation + newElevation) / 2.0, this.timeStep);
         if (loss != -3.4028234663852886E38) {
            evaporationLoss += loss;
         }

         boolean accepted = true;
         if (this.adaptiveControl) {
            // Shrink the sub-step when elevation, outflow or storage change too much
            int previousStep = this.timeStep;
            // Only the first matching test applies, and integer division shrinks the step.
            // Example: a 3600 s step with an elevation change of 0.35 gives a ratio of 3.5, ceil
            // 4, and a 900 s step.
            if (Math.abs(this.lastElevation - newElevation) > 0.1) {
               double ratio = Math.abs(this.lastElevation - newElevation) / 0.1;
               this.timeStep /= (int)Math.ceil(ratio);
            } else if (this.lastInflow > 0.025 && this.lastOutflow > 0.025 && Math.abs(this.lastInflow - this.lastOutflow) / this.lastInflow > 0.1) {
               double ratio = Math.abs(this.lastInflow - this.lastOutflow) / this.lastInflow / 0.1;
               this.timeStep /= (int)Math.ceil(ratio);
            } else if (Math.abs(this.lastStorage - this.currentStorage) / this.lastStorage > 0.03) {
               double ratio = Math.abs(this.lastStorage - this.currentStorage) / this.lastStorage / 0.03;
               this.timeStep /= (int)Math.ceil(ratio);
            }

            if (this.timeStep < 1) {
               this.timeStep = 1;
            }

            // A shrunk first sub-step is thrown away. Time and the remaining seconds go back to
            // the interval start, the accumulated evaporation is cleared, and the start state is
            // left untouched, so the loop below redoes the step with the smaller length.
            if (this.timeStep < previousStep) {
               accepted = false;
               subTime = subTime.minusSeconds(previousStep);
               remaining += previousStep;
               evaporationLoss = 0.0;
            } else if (this.timeStep > remaining) {
               this.timeStep = remaining;
            }
         }

         // An accepted first sub-step becomes the start state of the loop below.
         if (accepted) {
            this.lastStorage = this.currentStorage;
            this.lastInflow = this.lastOutflow;
            this.lastElevation = newElevation;
            time = subTime;
            if (remaining > 0 && this.timeStep > remaining) {
               this.timeStep = remaining;
            }
         }

         // Each pass solves one sub-step from the last kept state. Unlike the first sub-step, a
         // shrink here is never rejected; it only sets the length of the next pass.
         while (remaining > 0) {
            // Pumps are updated at the sub-step's start time (time). Breach, evaporation, routes,
            // tailwaters and release use its end time (subTime).
            this.updatePumpStates(this.lastElevation, time);
            subTime = subTime.plusSeconds(this.timeStep);
            remaining -= this.timeStep;
            if (this.breach != null) {
               this.breach.updateBreach(this.lastElevation, subTime);
            }

            this.evaporation.setEvaporationTime(subTime);

            for (BasinElement route : this.allRoutes) {
               route.setTime(subTime);
            }

            this.computeTailwaterAtTime(step, remaining);
            if (this.release != null) {
               try {
                  GageRelease gageRelease = (GageRelease)this.release;
                  gageRelease.setTime(subTime);
                  if (!gageRelease.checkRelease(this.lastStorage, this.averageOutflow, this.timeStep)) {
                     this.reportError(subTime);
                     throw new ModelException2();
                  }
               } catch (ClassCastException e) {
                  LOGGER.log(Level.WARNING, e, e::getMessage);
               }
            }

            try {
               newElevation = this.findRoot(this.routingState, this.lastElevation, 0.0, 1.0E-6, subTime);
            } catch (IllegalStateException e) {
               try {
                  newElevation = this.findRoot(this.routingState, this.lastElevation, 0.0, 1.0E-4, subTime);
               } catch (IllegalStateException retryError) {
                  LOGGER.log(Level.WARNING, retryError, retryError::getMessage);
               }
            } finally {
               if (newElevation == -3.4028234663852886E38 || newElevation > elevations[elevations.length - 1] || newElevation < elevations[0]) {
                  throw new IllegalStateException();
               }
            }

            primaryOutflow = this.computeOutflowAt(newElevation, false);
            secondaryOutflow = this.computeOutflowAt(newElevation, true);
            if (primaryOutflow == -3.4028234663852886E38 || secondaryOutflow == -3.4028234663852886E38) {
               this.lastOutflow = -3.4028234663852886E38;
               throw new IllegalStateException();
            }

            this.lastOutflow = primaryOutflow + secondaryOutflow;
            this.currentStorage = this.computeStorage(newElevation, false);
            double subStepLoss = this.getEvaporation().computeLoss((this.lastElevation + newElevation) / 2.0, this.timeStep);
            if (subStepLoss != -3.4028234663852886E38) {
               evaporationLoss += subStepLoss;
            }

            if (this.adaptiveControl) {
               // Shrink the sub-step on large changes, double it on small ones
               if (Math.abs(this.lastElevation - newElevation) > 0.1) {
                  double ratio = Math.abs(this.lastElevation - newElevation) / 0.1;
                  this.timeStep /= (int)Math.ceil(ratio);
               } else if (this.lastInflow > 0.025 && this.lastOutflow > 0.025 && Math.abs(this.lastInflow - this.lastOutflow) / this.lastInflow > 0.1) {
                  double ratio = Math.abs(this.lastInflow - this.lastOutflow) / this.lastInflow / 0.1;
                  this.timeStep /= (int)Math.ceil(ratio);
               } else if (Math.abs(this.lastStorage - this.currentStorage) / this.lastStorage > 0.03) {
                  double ratio = Math.abs(this.lastStorage - this.currentStorage) / this.lastStorage / 0.03;
                  this.timeStep /= (int)Math.ceil(ratio);
               } else if (Math.abs(this.lastElevation - newElevation) < 0.05) {
                  this.timeStep *= 2;
               } else if (Math.abs(this.lastInflow - this.lastOutflow) / this.lastInflow < 0.05) {
                  this.timeStep *= 2;
               } else if (Math.abs(this.lastStorage - this.currentStorage) / this.lastStorage < 0.015) {
                  this.timeStep *= 2;
               }

               if (this.timeStep < 1) {
                  this.timeStep = 1;
               }
            }

            // The clamps apply in this order: at most the interval, at most the seconds left, at
            // least 1.
            if (this.timeStep > 60 * intervalMinutes) {
               this.timeStep = 60 * intervalMinutes;
            }

            if (remaining > 0 && this.timeStep > remaining) {
               this.timeStep = remaining;
            }

            if (this.timeStep < 1) {
               this.timeStep = 1;
            }

            // The solved sub-step becomes the start of the next one.
            this.lastStorage = this.currentStorage;
            this.lastInflow = this.lastOutflow;
            this.lastElevation = newElevation;
            time = subTime;
            if (this.timeStep < this.minTimeStep) {
               this.minTimeStep = this.timeStep;
            }
         }
      } catch (IllegalStateException e) {
         if (this.lastOutflow == -3.4028234663852886E38) {
            Object[] args = new Object[] { this.getElement().getName() };
            ErrorProcessor.notifyError(40266, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.reportError(subTime);
            throw new ModelException2(ErrorProcessor.getMessage(40266, args));
         }

         if (newElevation == -3.4028234663852886E38) {
            Object[] args = new Object[] { this.getElement().getName() };
            ErrorProcessor.notifyError(40243, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.reportError(subTime);
            throw new ModelException2(ErrorProcessor.getMessage(40243, args));
         }

         if (newElevation > elevations[elevations.length - 1]) {
            Object[] args = new Object[3];
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            if (this.getElement().getUnitSystem() == 1) {
               // Uses the same conversionFactor(100, 200) multiplier that getUpperLimit applies
               // for unit system 1.
               args[0] = format.format(newElevation * HecDataConversion.conversionFactor(100, 200));
               args[1] = "ft";
            } else {
               args[0] = format.format(newElevation);
               args[1] = "m";
            }

            args[2] = this.getElement().getName();
            ErrorProcessor.notifyError(40253, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.reportError(subTime);
            throw new ModelException2(ErrorProcessor.getMessage(40253, args));
         }

         if (newElevation < elevations[0]) {
            Object[] args = new Object[] { this.getElement().getName() };
            ErrorProcessor.notifyError(40254, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            this.reportError(subTime);
            throw new ModelException2(ErrorProcessor.getMessage(40254, args));
         }
      }

      // Each route's computeStep status is summed at the final sub-step time and elevation, and a
      // negative total fails the step.
      if (this.sumRouteStatus(subTime, newElevation) < 0) {
         this.reportError(subTime);
         throw new ModelException2();
      } else {
         this.elevation = newElevation;
         // End values are written with setValueAfter, and the next updateRouting reads them back
         // as its start.
         this.getElevationSeries().setValueAfter(step, newElevation);
         this.getStorageSeries().setValueAfter(step, this.currentStorage / 1000.0);
         this.getSecondarySeries().setValueAfter(step, this.computeOutflowAt(newElevation, false));
         this.getTailwater().recordStage(step);
         if (this.usesFixedInflow()) {
            this.getAuxiliaryFlowSeries().setValueAfter(step, this.computeOutflowAt(newElevation, true));
            this.getAuxTailwater().recordStage(step);
         }

         if (this.hasAreaTable()) {
            double area = this.lookupStorage(newElevation);
            this.getAreaSeries().setValueAfter(step, area);
         }

         for (BasinElement route : this.allRoutes) {
            route.removeRecord(step);
         }

         // Evaporation receives the loss summed over the interval's kept sub-steps.
         this.getEvaporation().applyEvaporation(step, evaporationLoss);
         this.lastInflow = this.lastOutflow;
         this.lastStorage = this.currentStorage;
         Thread.yield();
         // After more than 43200 minutes of intervals, the element's results are flushed and the
         // count restarts. checkForCancel is then called once per interval, after the results are
         // stored.
         this.elapsedTime += step.getIntervalMinutes();
         if (this.elapsedTime > 43200) {
            this.element.flushResults();
            this.elapsedTime = 0;
         }

         this.getElement().checkForCancel();
      }
   }

   /**
    * The auxiliary tailwater stage is computed only when some route is a diversion.
    */
   private void computeTailwaterAtTime(TimeStep step, int remainingSeconds) {
      this.getTailwater().computeStageAtTime(step, remainingSeconds);
      if (this.usesFixedInflow()) {
         this.getAuxTailwater().computeStageAtTime(step, remainingSeconds);
      }
   }

   /**
    * Reports the formatted time and element name as an error. Most callers throw afterwards; for a
    * negative inflow, updateRouting only reports and carries on with the inflow clamped to 0.
    */
   private void reportError(LocalDateTime time) {
      Object[] args = new Object[] { DateFormatter.formatDateTime(time), this.getElement().getName() };
      ErrorProcessor.notifyError(40261, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
   }

   @Override
   public void onTimeStep(TimeStep step) {
      this.updateRouting(step);
   }

   /**
    * The data of this step changed (the sediment update reshaped the tables): route it again.
    */
   @Override
   protected void onDataChange(TimeStep step) {
      this.updateRouting(step);
   }

   @Override
   public boolean isReady() {
      return true;
   }

   /**
    * These are the three table types that loadTable handles.
    */
   @Override
   public Set<TableType> getAvailableTableTypes() {
      return Set.of(TableType.ELEVATION_STORAGE, TableType.ELEVATION_AREA, TableType.ELEVATION_STORAGE_AREA);
   }

   /**
    * After the superclass writes, the auxiliary series and tailwater records are reset, route data
    * is cleared and monthly evaporation series are reset. Only then is the smallest sub-step of
    * the run compared with the interval.
    */
   @Override
   public void writeOutputs() {
      super.writeOutputs();
      if (this.usesFixedInflow()) {
         this.getAuxiliaryFlowSeries().refreshBuffer();
         this.getAuxiliaryFlowSeries().reset();
         this.getAuxTailwater().resetRecord();
      }

      this.getTailwater().resetRecord();

      for (BasinElement route : this.allRoutes) {
         route.clearData();
      }

      if (this.isMonthlyEvaporation()) {
         this.getEvaporation().resetSeries();
      }

      int intervalMinutes = this.getProject().getTimeIntervalMinutes();
      // Both sides are compared in seconds. With a 60-minute interval, any sub-step under 3600 s
      // gives a note, and one of 900 s or less (a quarter of the interval) gives a warning.
      if (this.adaptiveControl && this.minTimeStep < 60 * intervalMinutes) {
         Object[] args = new Object[] { this.getElement().getName(), Integer.toString(this.minTimeStep) };
         if ((double)this.minTimeStep / (60.0 * intervalMinutes) <= 0.25) {
            ErrorProcessor.notifyError(40257, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         } else {
            ErrorProcessor.notifyError(40257, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
         }
      }
   }

   /**
    * Adds the outflow that each link of node passes to its downstream element, skipping links that
    * lead to this reservoir. A null node is an error. When a linked element's committed status is
    * FAILED, the loop stops, so that link and every later one are left out.
    */
   protected double sumUpstreamFlow(Basin node, TimeStep step) {
      Reservoir reservoir = this.getElement();
      double total = 0.0;
      if (node == null) {
         Object[] args = new Object[] { reservoir.getName() };
         ErrorProcessor.notifyError(40248, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         throw new ModelException2(ErrorProcessor.getMessage(40248, args));
      } else {
         for (BasinElementType link : node.getLinks()) {
            Basin linked = link.getDownstream().getElement();
            if (!linked.equals(reservoir)) {
               if (linked.getElement().getCommittedStatus() == BasinDataType.FAILED) {
                  break;
               }

               total += link.getDownstream().getOutflow(node, step);
            }
         }

         return total;
      }
   }

   /**
    * Copies only from an event of the same route mode; any other event, or null, is ignored. Each
    * structure list is first trimmed from the end, or padded with a default type, to the source's
    * count. Every position is then set to the source's type (which does nothing when it already
    * matches) and its settings copied. The order is conduits, spillways, dam tops, pumps, then
    * seepage, breach, evaporation and release, and each change calls listeners.
    */
   @Override
   public synchronized void copyFrom(ReservoirEvent event) {
      if (event != null && event.getRouteMode().equals(this.getRouteMode())) {
         super.copyFrom(event);
         ControlledOutflowRoute source = (ControlledOutflowRoute)event;
         this.getTailwater().copyFrom(source.getTailwater());
         this.getAuxTailwater().copyFrom(source.getAuxTailwater());
         int difference;
         if (this.getConduitCount() > source.getConduitCount()) {
            difference = this.getConduitCount() - source.getConduitCount();

            for (int index = 0; index < difference; index++) {
               this.removeConduit(this.getConduitCount());
            }
         } else if (this.getConduitCount() < source.getConduitCount()) {
            difference = source.getConduitCount() - this.getConduitCount();

            for (int index = 0; index < difference; index++) {
               this.setConduit(StructureType.ORIFICE, this.getConduitCount() + 1);
            }
         }

         for (int position = 1; position <= source.getConduitCount(); position++) {
            this.setConduit(source.getConduit(position).getStructureType(), position).copyFrom(source.getConduit(position));
         }

         if (this.getSpillwayCount() > source.getSpillwayCount()) {
            difference = this.getSpillwayCount() - source.getSpillwayCount();

            for (int index = 0; index < difference; index++) {
               this.removeSpillway(this.getSpillwayCount());
            }
         } else if (this.getSpillwayCount() < source.getSpillwayCount()) {
            difference = source.getSpillwayCount() - this.getSpillwayCount();

            for (int index = 0; index < difference; index++) {
               this.setSpillway(StructureType.BROAD_CRESTED_SPILLWAY, this.getSpillwayCount() + 1);
            }
         }

         for (int position = 1; position <= source.getSpillwayCount(); position++) {
            this.setSpillway(source.getSpillway(position).getStructureType(), position).copyFrom(source.getSpillway(position));
         }

         if (this.getDamTopCount() > source.getDamTopCount()) {
            difference = this.getDamTopCount() - source.getDamTopCount();

            for (int index = 0; index < difference; index++) {
               this.removeDamTop(this.getDamTopCount());
            }
         } else if (this.getDamTopCount() < source.getDamTopCount()) {
            difference = source.getDamTopCount() - this.getDamTopCount();

            for (int index = 0; index < difference; index++) {
               this.setDamTop(StructureType.LEVEL_DAM_TOP, this.getDamTopCount() + 1);
            }
         }

         for (int position = 1; position <= source.getDamTopCount(); position++) {
            this.setDamTop(source.getDamTop(position).getStructureType(), position).copyFrom(source.getDamTop(position));
         }

         if (this.getPumpCount() > source.getPumpCount()) {
            difference = this.getPumpCount() - source.getPumpCount();

            for (int index = 0; index < difference; index++) {
               this.removePump(this.getPumpCount());
            }
         } else if (this.getPumpCount() < source.getPumpCount()) {
            difference = source.getPumpCount() - this.getPumpCount();

            for (int index = 0; index < difference; index++) {
               this.setPump(StructureType.HEAD_DISCHARGE_PUMP, this.getPumpCount() + 1);
            }
         }

         for (int position = 1; position <= source.getPumpCount(); position++) {
            this.setPump(source.getPump(position).getStructureType(), position).copyFrom(source.getPump(position));
         }

         if (source.hasSeepage()) {
            this.setSeepage(source.getSeepage().getStructureType()).copyFrom(source.getSeepage());
         } else {
            this.removeSeepage();
         }

         if (source.hasBreach()) {
            this.setBreach(source.getBreach().getStructureType()).copyFrom(source.getBreach());
         } else {
            this.removeBreach();
         }

         // A source whose evaporation is not monthly makes this route's evaporation
         // ZERO_EVAPORATION, without copying any settings.
         if (source.isMonthlyEvaporation()) {
            this.setEvaporation(source.getEvaporation().getLossType());
            this.getEvaporation().copyFrom(source.getEvaporation());
         } else {
            this.setEvaporation(LossType.ZERO_EVAPORATION);
         }

         if (source.hasRelease()) {
            this.setRelease(source.getRelease().getStructureType()).copyFrom(source.getRelease());
         } else {
            this.removeRelease();
         }
      }
   }

   /**
    * Passes the three series-name parts on to the superclass, both tailwaters, every route and
    * evaporation. The auxiliary flow series receives them only when a diversion exists, with the
    * flow-aux part placed third.
    */
   @Override
   public void updateSeriesValues(String first, String second, String third) {
      super.updateSeriesValues(first, second, third);
      this.getTailwater().writeDssRecord(first, second, third);
      this.getAuxTailwater().writeDssRecord(first, second, third);
      if (this.usesFixedInflow()) {
         this.getAuxiliaryFlowSeries().setLocation(first, second, DataUtil.getFlowAux(), third);
      }

      // The list is rebuilt first so that routes added since the last rebuild also get their
      // names.
      this.rebuildRouteList();

      for (BasinElement route : this.allRoutes) {
         route.writeOutput(first, second, third);
      }

      this.getEvaporation().setSeriesValues(first, second, third);
   }

   /**
    * Sets the start, end and interval on every series this route writes: the superclass's, both
    * tailwaters', the auxiliary flow series (only when a diversion exists), each route's and
    * evaporation's.
    */
   @Override
   public void updateSeriesTimes(LocalDateTime start, LocalDateTime end, int interval) {
      super.updateSeriesTimes(start, end, interval);
      this.getTailwater().recordRange(start, end, interval);
      this.getAuxTailwater().recordRange(start, end, interval);
      if (this.usesFixedInflow()) {
         this.getAuxiliaryFlowSeries().setTimeWindow(start, end, interval);
      }

      // A run gives the time window before the series names, so the list is built here too.
      this.rebuildRouteList();

      for (BasinElement route : this.allRoutes) {
         route.writeRange(start, end, interval);
      }

      this.getEvaporation().fillSeries(start, end, interval);
   }

   /**
    * Listeners are called only on an actual change.
    */
   public void setAdaptiveControl(boolean enabled) {
      if (this.adaptiveControl != enabled) {
         this.adaptiveControl = enabled;
         this.notifyAdaptiveChange();
      }
   }

   /**
    * Sizes the flow storage of both tailwaters for stepCount + 1 values. A negative result from
    * the primary tailwater is returned without sizing the auxiliary one.
    */
   protected int computeMinimumIndex() {
      int count = this.getProject().getStepCount() + 1;
      int result = this.getTailwater().allocateFlows(count);
      if (result < 0) {
         return result;
      } else {
         return this.getAuxTailwater().allocateFlows(count);
      }
   }

   /**
    * Points the primary tailwater at the reservoir's downstream element and the auxiliary one at
    * the downstream end of the auxiliary flow link, or at null when there is no such link, for
    * this step.
    */
   private void updateTailwaterSources(TimeStep step) {
      Reservoir reservoir = this.getElement();
      Basin downstream = reservoir.getDownstreamElement();
      this.getTailwater().recordDsFlow(downstream, step);
      DiversionLink auxiliaryFlow = reservoir.getAuxiliaryFlow();
      Basin auxiliaryDownstream;
      if (auxiliaryFlow != null) {
         auxiliaryDownstream = auxiliaryFlow.getDownstream().getElement();
      } else {
         auxiliaryDownstream = null;
      }

      this.getAuxTailwater().recordDsFlow(auxiliaryDownstream, step);
   }

   /**
    * Called with the elevation at the start of the interval and of each later sub-step.
    */
   private void updatePumpStates(double poolElevation, LocalDateTime time) {
      for (AbstractPump pump : this.pumps) {
         pump.updatePumpState(poolElevation, time);
      }
   }

   /**
    * Writes the auxiliary flow, the base properties, the adaptive setting, the tailwater
    * summaries, and each structure's details in list order, followed by evaporation.
    */
   @Override
   public synchronized void printTo(PrintWriter writer) {
      this.getElement().writeAuxiliaryFlow(writer);
      super.printTo(writer);
      if (this.adaptiveControl) {
         writer.println("     Adaptive Control: On");
      } else {
         writer.println("     Adaptive Control: Off");
      }

      this.getTailwater().writeSummary(writer);
      this.getAuxTailwater().writeSummary(writer);
      int count = this.conduits.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.conduits.get(index)).writeDetails(writer);
      }

      count = this.pumps.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.pumps.get(index)).writeDetails(writer);
      }

      count = this.spillways.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.spillways.get(index)).writeDetails(writer);
      }

      count = this.damTops.size();

      for (int index = 0; index < count; index++) {
         ((BasinElement)this.damTops.get(index)).writeDetails(writer);
      }

      if (this.breach != null) {
         this.breach.writeDetails(writer);
      }

      if (this.seepage != null) {
         this.seepage.writeDetails(writer);
      }

      if (this.release != null) {
         this.release.writeDetails(writer);
      }

      if (this.evaporation != null) {
         this.evaporation.writeDetails(writer);
      }
   }

   /**
    * Reads this route's keys from lines not yet marked used, comparing keys without regard to
    * case. Structure keywords append a new structure of the named type and hand it a block of
    * lines. The breach, seepage, release and evaporation readers are given the whole list. The
    * tailwaters then read their own keys, and a tailwater whose condition is still unknown is
    * given a default and the reservoir is marked changed.
    */
   @Override
   public void parseRoutingProperties(List<ParsedLine> lines) {
      super.parseRoutingProperties(lines);
      int count = lines.size();

      for (int index = 0; index < count; index++) {
         ParsedLine line = lines.get(index);
         if (!line.used) {
            if (line.key.compareToIgnoreCase("AdaptiveControl") == 0) {
               line.used = true;
               this.setAdaptiveControl(line.value.compareToIgnoreCase("On") == 0);
            } else if (line.key.compareToIgnoreCase("TailwaterCondition") == 0) {
               line.used = true;
               this.getTailwater().setCondition(line.value);
            } else if (line.key.compareToIgnoreCase("TailwaterRatingTableName") == 0) {
               line.used = true;
               this.getTailwater().setTableName(line.value);
            } else if (line.key.compareToIgnoreCase("TailwaterStageGageName") == 0) {
               line.used = true;
               this.getTailwater().setGageName(line.value);
            } else if (line.key.compareToIgnoreCase("FixedTailwaterStage") == 0) {
               line.used = true;
               ParameterValue fixedStage = new ParameterValue();
               fixedStage.setFromString(line.value, 2);
               this.getTailwater().setFixedStage(fixedStage.getNumericValue());
            } else if (line.key.compareToIgnoreCase("Conduit") == 0) {
               // Position -1 appends, so structures take their numbers in file order.
               Conduit conduit = this.setConduit(StructureType.fromInternalName(line.value), -1);
               line.used = true;
               if (conduit != null) {
                  Vector block = new Vector<>();
                  block.add(line);

                  // The block runs from the header up to the next structure keyword, which is left
                  // unread for the outer loop, or up to the end marker, which is included and
                  // marked used. Lines inside the block are not marked used here.
                  for (int next = index + 1; next < count; next++) {
                     ParsedLine nextLine = lines.get(next);
                     if (this.isStructureKeyword(nextLine.key)) {
                        break;
                     }

                     block.add(nextLine);
                     if (nextLine.key.equalsIgnoreCase("EndConduit")) {
                        nextLine.used = true;
                        break;
                     }
                  }

                  conduit.readDetails(block);
               }
            } else if (line.key.compareToIgnoreCase("Pump") == 0) {
               AbstractPump pump = this.setPump(StructureType.fromInternalName(line.value), -1);
               line.used = true;
               if (pump != null) {
                  Vector block = new Vector<>();
                  block.add(line);

                  // The pump block has no keyword stop; it runs to EndPump or to the end of the
                  // list.
                  for (int next = index + 1; next < count; next++) {
                     ParsedLine nextLine = lines.get(next);
                     block.add(nextLine);
                     if (nextLine.key.equalsIgnoreCase("EndPump")) {
                        nextLine.used = true;
                        break;
                     }
                  }

                  pump.readDetails(block);
               }
            } else if (line.key.compareToIgnoreCase("spillway") == 0) {
               AbstractSpillway spillway = this.setSpillway(StructureType.fromInternalName(line.value), -1);
               line.used = true;
               if (spillway != null) {
                  Vector block = new Vector<>();
                  block.add(line);

                  for (int next = index + 1; next < count; next++) {
                     ParsedLine nextLine = lines.get(next);
                     if (this.isStructureKeyword(nextLine.key)) {
                        break;
                     }

                     block.add(nextLine);
                     if (nextLine.key.equalsIgnoreCase("EndSpillway")) {
                        nextLine.used = true;
                        break;
                     }
                  }

                  spillway.readDetails(block);
               }
            } else if (line.key.compareToIgnoreCase("damtop") == 0) {
               DamTopOutletBase damTop = this.setDamTop(StructureType.fromInternalName(line.value), -1);
               line.used = true;
               if (damTop != null) {
                  Vector block = new Vector<>();
                  block.add(line);

                  for (int next = index + 1; next < count; next++) {
                     ParsedLine nextLine = lines.get(next);
                     if (this.isStructureKeyword(nextLine.key)) {
                        break;
                     }

                     block.add(nextLine);
                     if (nextLine.key.equalsIgnoreCase("EndDamTop")) {
                        nextLine.used = true;
                        break;
                     }
                  }

                  damTop.readDetails(block);
               }
            } else if (line.key.compareToIgnoreCase("dambreach") == 0) {
               // An empty value gives an overtopping breach.
               StructureType breachType = StructureType.OVERTOP_BREACH;
               if (line.value.length() > 0) {
                  breachType = StructureType.fromInternalName(line.value);
               }

               BreachBase newBreach = this.setBreach(breachType);
               line.used = true;
               if (newBreach != null) {
                  newBreach.readDetails(lines);
               }
            } else if (line.key.compareToIgnoreCase("DamSeepage") == 0) {
               DamSeepageBase newSeepage = this.setSeepage(StructureType.fromInternalName(line.value));
               line.used = true;
               if (newSeepage != null) {
                  newSeepage.readDetails(lines);
               }
            } else if (line.key.compareToIgnoreCase("Release") == 0) {
               ReleaseMethod newRelease = this.setRelease(StructureType.fromInternalName(line.value));
               line.used = true;
               if (newRelease != null) {
                  newRelease.readDetails(lines);
               }
            } else if (line.key.compareToIgnoreCase("EvaporationMethod") == 0) {
               // createEvaporation keeps the existing method when the type is unchanged, so
               // settings it already holds are kept.
               this.evaporation = this.createEvaporation(LossType.fromName(line.value));
               line.used = true;
               if (this.evaporation != null) {
                  this.evaporation.readCommands(lines);
               }
            }
         }
      }

      this.getTailwater().readProperties(lines);
      this.getAuxTailwater().readProperties(lines);
      Reservoir reservoir = this.getElement();
      // A tailwater whose condition is still unknown after reading gets OUTFLOW with the
      // reservoir's rating table name when a rating table holder exists, and otherwise NONE with
      // an empty table name.
      if (this.getTailwater().getCondition().equals(OutflowControlType.UNKNOWN)) {
         if (reservoir.getRatingTableHolder() != null) {
            this.getTailwater().setCondition(OutflowControlType.OUTFLOW.toString());
            this.getTailwater().setTableName(reservoir.getRatingTableHolder().getTableName());
         } else {
            this.getTailwater().setCondition(OutflowControlType.NONE.toString());
            this.getTailwater().setTableName("");
         }

         reservoir.setChanged(true);
      }
   }

   /**
    * Header keywords that end a conduit, spillway or dam-top block. The seepage, release and
    * evaporation keys are not among them.
    */
   private boolean isStructureKeyword(String key) {
      return key.equalsIgnoreCase("Conduit")
         || key.equalsIgnoreCase("Spillway")
         || key.equalsIgnoreCase("DamTop")
         || key.equalsIgnoreCase("Pump")
         || key.equalsIgnoreCase("DamBreach");
   }

   public void setEvaporation(LossType lossType) {
      this.createEvaporation(lossType);
   }

   /**
    * Writes the current elevation and each route's summary between the superclass header and an
    * End Route line.
    */
   @Override
   public int printRoute(PrintWriter writer) {
      super.printRoute(writer);
      writer.println("    Elevation: " + this.elevation);

      for (BasinElement route : this.allRoutes) {
         route.writeSummary(writer);
      }

      writer.println("  End Route:");
      return 0;
   }

   /**
    * Reads a saved state. When the route name matches this route method, the Elevation line fills
    * stage, reading stops at EndRoute, the state is marked read, and each route loads its own
    * summary from the full list. For another method, parseEndRoute consumes the block and
    * setStateRead is not called. The route type set here is what applyRouting compares to decide
    * whether the saved state fits.
    */
   @Override
   public int readRoutingRecords(String routeName, List<ParsedLine> lines) {
      this.setRouteType(RouteMethod.fromName(routeName));
      if (this.getRouteType().equals(this.getRouteMode())) {
         Iterator<ParsedLine> iterator = lines.iterator();

         while (iterator.hasNext()) {
            ParsedLine line = iterator.next();
            if (!line.used) {
               if (line.key.compareToIgnoreCase("Elevation") == 0) {
                  this.stage.setValueFromString(line.value, 2);
                  line.used = true;
               } else if (line.key.compareToIgnoreCase("EndRoute") == 0) {
                  line.used = true;
                  break;
               }
            }
         }

         this.setStateRead(true);
         this.rebuildRouteList();

         for (BasinElement route : this.allRoutes) {
            route.loadSummary(lines);
         }

         return 0;
      } else {
         this.parseEndRoute(lines);
         return 0;
      }
   }

   // Elevation/outflow table sampled between the sorted outlet inverts and the top of the storage table
   private int buildStorageTable(doubleArrayContainer elevationTable, doubleArrayContainer outflowTable) {
      // Room for one bottom elevation per route plus the table top.
      double[] breakpoints = new double[this.allRoutes.size() + 1];
      int breakpointCount = 0;

      for (BasinElement route : this.allRoutes) {
         StructureType structureType = route.getStructureType();
         // Breaches add no breakpoint. Every other route's bottom elevation is insertion-sorted
         // in, and duplicates are dropped. Example: bottoms 105, 100, 105 give [100, 105].
         if (!structureType.equals(StructureType.OVERTOP_BREACH) && !structureType.equals(StructureType.PIPING_BREACH)) {
            double bottom = route.getBottomElevation();
            boolean placed = false;

            for (int index = 0; index < breakpointCount; index++) {
               if (bottom < breakpoints[index]) {
                  for (int shift = breakpointCount; shift > index; shift--) {
                     breakpoints[shift] = breakpoints[shift - 1];
                  }

                  breakpoints[index] = bottom;
                  breakpointCount++;
                  placed = true;
                  break;
               }

               if (bottom == breakpoints[index]) {
                  placed = true;
                  break;
               }
            }

            if (!placed) {
               breakpoints[breakpointCount] = bottom;
               breakpointCount++;
            }
         }
      }

      double[] elevations = this.getElevationArray();
      double topElevation = elevations[elevations.length - 1];
      boolean truncated = false;

      // The first breakpoint above the table top is replaced by the top and the rest are dropped.
      // Otherwise the top is appended unless it equals the last breakpoint. Example: [100, 120]
      // with a top of 110 gives [100, 110]; [100, 105] with a top of 110 gives [100, 105, 110].
      for (int index = 0; index < breakpointCount; index++) {
         if (topElevation < breakpoints[index]) {
            breakpoints[index] = topElevation;
            breakpointCount = index + 1;
            truncated = true;
            break;
         }
      }

      if (!truncated && topElevation != breakpoints[breakpointCount - 1]) {
         breakpoints[breakpointCount] = topElevation;
         breakpointCount++;
      }

      int divisions = 10;
      // Ten samples per span, plus the final row. Example: [100, 105, 110] gives 2*10+1 = 21 rows:
      // 100, 100.5 … 109.5, then 110. A single breakpoint gives one row, which applyRouting
      // rejects as fewer than two.
      int size = (breakpointCount - 1) * divisions + 1;
      elevationTable.resize(size);
      outflowTable.resize(size);
      int row = 0;

      for (int index = 1; index < breakpointCount; index++) {
         double increment = (breakpoints[index] - breakpoints[index - 1]) / (double)divisions;
         double sampleElevation = breakpoints[index - 1];

         for (int division = 0; division < divisions; division++) {
            elevationTable.set(row, sampleElevation);
            double primaryOutflow = this.computeOutflowAt(sampleElevation, false);
            double secondaryOutflow = this.computeOutflowAt(sampleElevation, true);
            if (primaryOutflow == -3.4028234663852886E38 || secondaryOutflow == -3.4028234663852886E38) {
               // -2 means an outflow could not be computed at a sample, and applyRouting treats it
               // like a table that is too short.
               return -2;
            }

            outflowTable.set(row, primaryOutflow + secondaryOutflow);
            sampleElevation += increment;
            row++;
         }
      }

      // The final row is set to the last breakpoint exactly, avoiding the drift from repeated
      // addition, and holds the total of both outflows like the other rows.
      elevationTable.set(size - 1, breakpoints[breakpointCount - 1]);
      double lastOutflowValue = this.computeOutflowAt(elevationTable.array[size - 1], false);
      double lastAuxiliaryValue = this.computeOutflowAt(elevationTable.array[size - 1], true);
      if (lastOutflowValue == -3.4028234663852886E38 || lastAuxiliaryValue == -3.4028234663852886E38) {
         return -2;
      } else {
         outflowTable.set(size - 1, lastOutflowValue + lastAuxiliaryValue);
         return size;
      }
   }

   /**
    * Reads the tables that the table type names and resets the arrays it does not supply.
    * Storage-only resets outflow and area, storage-area resets outflow, and area-only resets
    * outflow and storage. A zero or negative reader result is returned as is, and an unknown type
    * is reported and returns -1.
    */
   @Override
   protected int loadTable() throws ModelException {
      if (this.tableType.equals(TableType.ELEVATION_STORAGE)) {
         int result = this.readElevationStorageTable();
         if (result <= 0) {
            return result;
         } else {
            this.resetOutflowArray();
            this.resetAreaArray();
            return result;
         }
      } else if (this.tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
         int result = this.readElevationStorageTable();
         if (result <= 0) {
            return result;
         } else {
            result = this.readElevationAreaTable();
            if (result <= 0) {
               return result;
            } else {
               this.resetOutflowArray();
               return result;
            }
         }
      } else if (this.tableType.equals(TableType.ELEVATION_AREA)) {
         int result = this.readElevationAreaTable();
         if (result <= 0) {
            return result;
         } else {
            this.resetOutflowArray();
            this.resetStorageArray();
            return result;
         }
      } else {
         Object[] args = new Object[] { this.getElement().getName() };
         ErrorProcessor.notifyError(40241, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -1;
      }
   }

   /**
    * Starts from the stage of the tailwater on the route's side (the auxiliary one for a
    * diversion) and adds the current flow rate of every other route on that side. computeOutflowAt
    * passes the total to route.setOffset before asking the route for its flow.
    */
   protected double sumOtherRouteFlows(BasinElement route) {
      double total;
      if (route.isDiversion()) {
         total = this.getAuxTailwater().getStage();
      } else {
         total = this.getTailwater().getStage();
      }

      for (BasinElement other : this.allRoutes) {
         if (!other.equals(route) && other.isDiversion() == route.isDiversion()) {
            total += other.getFlowRate();
         }
      }

      return total;
   }

   /**
    * Computes the total flow of the routes on one side (diversions when auxiliary is true) at an
    * elevation by relaxation. Each pass refreshes every route's offset from the others' flows and
    * sums the flows. It stops when the sum is within 1e-4 of the running total, relative to the
    * sum; otherwise the total moves 99% of the way toward the sum, for at most 100 passes. Any
    * route returning the sentinel makes the whole result the sentinel.
    */
   protected double computeOutflowAt(double poolElevation, boolean auxiliary) {
      double total = 0.0;

      for (int iteration = 0; iteration < 100; iteration++) {
         double estimate = 0.0;
         if (this.allRoutes.size() > 0) {
            double sum = 0.0;
            int count = this.allRoutes.size();

            for (int index = 0; index < count; index++) {
               BasinElement route = this.allRoutes.get(index);
               if (route.isDiversion() == auxiliary) {
                  route.setOffset(this.sumOtherRouteFlows(route));
                  double flow = route.getFlowForStage(poolElevation);
                  if (flow == -3.4028234663852886E38) {
                     return -3.4028234663852886E38;
                  }

                  sum += flow;
               }
            }

            estimate += sum;
         }

         if (Math.abs(total - estimate) <= 1.0E-4 * estimate) {
            total = estimate;
            break;
         }

         // Example: with a sum of 50 on every pass, the total goes 0, 49.5, about 49.995, so the
         // gap shrinks to 1% each pass (50, 0.5, 0.005). The pass that sees a gap of at most 1e-4
         // × 50 returns 50. With no routes on the side, the sum is 0 and the first pass returns 0.
         total += 0.99 * (estimate - total);
      }

      return total;
   }

   /**
    * Gives the storage at an elevation from the elevation-storage arrays, and the sentinel passes
    * through. With allowOutOfRange false, an elevation outside the table is reported and gives -1.
    * With it true, such an elevation is extrapolated linearly, so the solver can probe beyond the
    * table. A negative result is clamped to 0, so -1 only ever signals a range error.
    */
   protected double computeStorage(double poolElevation, boolean allowOutOfRange) {
      if (poolElevation == -3.4028234663852886E38) {
         return -3.4028234663852886E38;
      } else {
         double[] elevations = this.getElevationArray();
         double[] storages = this.getStorageArray();
         if (!allowOutOfRange) {
            if (poolElevation < elevations[0]) {
               Object[] args = new Object[] { this.element.getName() };
               ErrorProcessor.notifyError(40268, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               return -1.0;
            }

            if (poolElevation > elevations[elevations.length - 1]) {
               Object[] args = new Object[] { this.element.getName() };
               ErrorProcessor.notifyError(40269, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               return -1.0;
            }
         }

         double value;
         if (poolElevation < elevations[0] || poolElevation > elevations[elevations.length - 1]) {
            ExtrapolatingLinearInterpolator interpolator = new ExtrapolatingLinearInterpolator();
            UnivariateFunction function = interpolator.interpolate(elevations, storages);

            try {
               value = function.value(poolElevation);
            } catch (IllegalArgumentException e) {
               value = -3.4028234663852886E38;
            }
         } else {
            UnivariateFunction function = this.interpolator().interpolate(elevations, storages);

            try {
               value = function.value(poolElevation);
            } catch (IllegalArgumentException e) {
               value = -3.4028234663852886E38;
            }
         }

         if (value != -3.4028234663852886E38 && value < 0.0) {
            value = 0.0;
         }

         return value;
      }
   }

   /**
    * Gives the evaporation loss over the current timeStep at an elevation. A sentinel loss counts
    * as zero, and a sentinel elevation is returned unchanged.
    */
   private double computeEvaporation(double poolElevation) {
      if (poolElevation == -3.4028234663852886E38) {
         return -3.4028234663852886E38;
      } else {
         double total = 0.0;
         double loss = this.evaporation.computeLoss(poolElevation, this.timeStep);
         if (loss != -3.4028234663852886E38) {
            total += loss;
         }

         return total;
      }
   }

   /**
    * Sums each route's computeStep status at a time and elevation. updateRouting treats a negative
    * sum as a failure.
    */
   private int sumRouteStatus(LocalDateTime time, double poolElevation) {
      int total = 0;

      for (BasinElement route : this.allRoutes) {
         total += route.computeStep(time, poolElevation);
      }

      return total;
   }

   // Continuity residual: storage change rate minus average inflow plus average outflow and evaporation
   protected double computeResidual(double poolElevation) {
      double unused = 0.0;
      if (poolElevation < this.getUpperLimit(2) - 1.0) {
         unused = 0.0;
      }

      // Side effects: currentStorage and lastOutflow are overwritten with the values at the probed
      // elevation, and storage may be extrapolated outside the table.
      this.currentStorage = this.computeStorage(poolElevation, true);
      double primaryOutflow = this.computeOutflowAt(poolElevation, false);
      double secondaryOutflow = this.computeOutflowAt(poolElevation, true);
      if (primaryOutflow != -3.4028234663852886E38 && secondaryOutflow != -3.4028234663852886E38) {
         this.lastOutflow = primaryOutflow + secondaryOutflow;
      } else {
         this.lastOutflow = -3.4028234663852886E38;
      }

      if (this.lastOutflow != -3.4028234663852886E38 && this.currentStorage != -3.4028234663852886E38 && !(this.currentStorage < 0.0)) {
         double evaporationRate = this.computeEvaporation((this.lastElevation + poolElevation) / 2.0) / (double)this.timeStep;
         // Example: start storage 1000, storage 1360 at the guess, a 3600 s step, mean inflow 10,
         // start outflow 8, outflow 9 at the guess and no evaporation give 360/3600 - 10 + 8.5 + 0
         // = -1.4.
         return (this.currentStorage - this.lastStorage) / (double)this.timeStep - this.averageOutflow
            + (this.lastOutflow + this.lastInflow) / 2.0
            + evaporationRate;
      } else {
         // A failed outflow or storage is reported and returns the sentinel.
         Object[] args = new Object[] { this.getElement().getName() };
         ErrorProcessor.notifyError(40242, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         return -3.4028234663852886E38;
      }
   }

   /**
    * Searches for the elevation where function equals target. The first bracket is [start, start +
    * 0.25], the lower limit comes from computeLowerBound, and the upper limit is 1.7E308. When the
    * solver throws IllegalStateException, its best estimate is returned anyway, with a warning
    * when the leftover residual exceeds 0.01.
    */
   protected double findRoot(DoubleFunction function, double startElevation, double target, double precision, LocalDateTime time) {
      double lower = startElevation;
      double upper = startElevation + 0.25;
      if (this.solver == null) {
         this.solver = new BrentSolver();
      }

      double lowerBound = this.computeLowerBound();
      this.solver.setLimits(lowerBound, 1.7E308);

      double result;
      try {
         result = this.solver.solveWithTolerance(function, target, lower, upper, precision, 0.01);
      } catch (IllegalStateException e) {
         if (this.solver.getResultValue() > 0.01) {
            this.notifyError(40237, this.buildMessageArgs(time), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }

         result = this.solver.getResult();
      }

      return result;
   }

   /**
    * Builds the warning arguments: element name, the residual as a HecDouble (converted to CFS for
    * unit system 1, M3/S otherwise), the unit label, and the time with seconds.
    */
   private Object[] buildMessageArgs(LocalDateTime time) {
      double residual;
      String units;
      if (this.getUnitSystem() == 1) {
         residual = this.solver.getResultValue() * CONVERSION_FACTOR;
         units = "CFS";
      } else {
         residual = this.solver.getResultValue();
         units = "M3/S";
      }

      String name = this.element.getName();
      ParameterValue value = new ParameterValue();
      value.setValue(new HecDouble(residual, 2));
      String timeText = DateFormatter.formatDateTimeWithSeconds(time);
      return new Object[]{name, value, units, timeText};
   }

   /**
    * The lower limit is the elevation one row below the first row whose storage exceeds 1e-4 times
    * its row index, and it is never above getUpperLimit(2). Example: storages [0, 0, 0.5, …] fail
    * at row 1 (0 ≤ 1e-4) and pass at row 2 (0.5 > 2e-4), giving elevations[1]. With no such row,
    * the table bottom is used.
    */
   private double computeLowerBound() {
      double upperLimit = this.getUpperLimit(2);
      double[] elevations = this.getElevationArray();
      double[] storages = this.getStorageArray();
      double lowerBound = elevations[0];

      for (int index = 1; index < storages.length; index++) {
         if (storages[index] > 1.0E-4 * index) {
            lowerBound = elevations[index - 1];
            break;
         }
      }

      return Math.min(upperLimit, lowerBound);
   }

   /**
    * Gives the lowest of the table top and every route's bottom elevation. For evaporation types
    * other than undefined, unspecified evaporation, unspecified seepage or zero, it drops to the
    * table bottom. Unit system 1 converts the result; every call in this class passes 2.
    */
   protected double getUpperLimit(int unitSystem) {
      double[] elevations = this.getElevationArray();
      double limit = elevations[elevations.length - 1];

      for (BasinElement route : this.getAllRoutes()) {
         limit = Math.min(limit, route.getBottomElevation());
      }

      try {
         LossType lossType = this.evaporation.getLossType();
         if (!lossType.equals(LossType.UNDEFINED_LOSS)
            && !lossType.equals(LossType.UNSPECIFIED_EVAPORATION)
            && !lossType.equals(LossType.UNSPECIFIED_SEEPAGE)
            && !lossType.equals(LossType.ZERO_EVAPORATION)) {
            limit = Math.min(limit, elevations[0]);
         }
      } catch (NullPointerException e) {
         LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      if (unitSystem == 1) {
         limit *= HecDataConversion.conversionFactor(100, 200);
      }

      return limit;
   }

   /**
    * Adds to the superclass list the auxiliary flow and auxiliary tailwater stage series when a
    * diversion exists, the primary tailwater stage series, each route's series and evaporation's
    * series. Each added tailwater and auxiliary series is tagged with its series kind.
    */
   @Override
   public List<HmsTimeSeries> getTimeSeries() {
      List list = super.getTimeSeries();
      HmsTimeSeries series;
      if (this.usesFixedInflow()) {
         series = this.getObservedTimeSeriesOut();
         if (series != null) {
            series.setSeriesType(SeriesType.create(SeriesKind.AUXILIARY_FLOW));
            list.add(series);
         }

         if (this.getAuxTailwater().hasTailwaterStage()) {
            series = this.getAuxTailwater().getTimeSeries().getSeries();
            if (series != null) {
               series.setSeriesType(SeriesType.create(SeriesKind.AUX_TAILWATER_STAGE));
               list.add(series);
            }
         }
      }

      if (this.getTailwater().hasTailwaterStage()) {
         series = this.getTailwater().getTimeSeries().getSeries();
         if (series != null) {
            series.setSeriesType(SeriesType.create(SeriesKind.TAILWATER_STAGE));
            list.add(series);
         }
      }

      // Rebuilt here so that every current structure's series is included.
      this.rebuildRouteList();

      for (BasinElement route : this.allRoutes) {
         list.addAll(route.getSeriesList());
      }

      if (this.getEvaporation() != null) {
         list.addAll(this.getEvaporation().getTimeSeriesList());
      }

      return list;
   }

   /**
    * Created on first request with an M3/S to CFS conversion and the auxiliary-flow kind, then
    * reused for later requests.
    */
   @Override
   public SimulationTimeSeries getAuxiliaryFlowSeries() {
      if (this.outflowSeries == null) {
         double factor = UnitConversion.conversionFactor(120, 220);
         this.outflowSeries = new DssRecord(DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", factor));
         this.outflowSeries.setKind(SeriesKind.AUXILIARY_FLOW);
      }

      return this.outflowSeries;
   }

   @Override
   public HmsTimeSeries getObservedTimeSeriesOut() {
      return this.getAuxiliaryFlowSeries().getSeries();
   }

   /**
    * Passes the repository to both tailwaters outside the lock, then to every structure and
    * evaporation under the lock.
    */
   @Override
   public void attachGages(DataSource2 repository) {
      super.attachGages(repository);
      this.getTailwater().addDataReferences(repository);
      this.getAuxTailwater().addDataReferences(repository);
      this.lock.lock();

      try {
         for (Conduit conduit : this.conduits) {
            conduit.onDataChange(repository);
         }

         for (DamTopOutletBase damTop : this.damTops) {
            damTop.onDataChange(repository);
         }

         for (AbstractSpillway spillway : this.spillways) {
            spillway.onDataChange(repository);
         }

         for (AbstractPump pump : this.pumps) {
            pump.onDataChange(repository);
         }

         if (this.breach != null) {
            this.breach.onDataChange(repository);
         }

         if (this.seepage != null) {
            this.seepage.onDataChange(repository);
         }

         if (this.release != null) {
            this.release.onDataChange(repository);
         }

         if (this.evaporation != null) {
            this.evaporation.onDataChanged(repository);
         }
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * Counts the superclass's renames, plus one per tailwater whose gage matched (stage gages
    * only), plus evaporation's count. Names are compared with the data collator rather than
    * String.equals.
    */
   @Override
   public int renameGage(String oldName, String newName, GageType gageType) {
      int count = super.renameGage(oldName, newName, gageType);
      if (gageType.equals(GageType.STAGE_GAGE)) {
         Tailwater primary = this.getTailwater();
         if (DataUtil.getCollator().equals(oldName, primary.getGageName())) {
            primary.setGageName(newName);
            count++;
         }

         Tailwater auxiliary = this.getAuxTailwater();
         if (DataUtil.getCollator().equals(oldName, auxiliary.getGageName())) {
            auxiliary.setGageName(newName);
            count++;
         }
      }

      return count + this.getEvaporation().setQualityCommand(oldName, newName, gageType);
   }

   /**
    * Works like renameGage but clears each match to an empty name.
    */
   @Override
   public int clearGage(String name, GageType gageType) {
      int count = super.clearGage(name, gageType);
      if (gageType.equals(GageType.STAGE_GAGE)) {
         Tailwater primary = this.getTailwater();
         if (DataUtil.getCollator().equals(name, primary.getGageName())) {
            primary.setGageName("");
            count++;
         }

         Tailwater auxiliary = this.getAuxTailwater();
         if (DataUtil.getCollator().equals(name, auxiliary.getGageName())) {
            auxiliary.setGageName("");
            count++;
         }
      }

      return count + this.getEvaporation().setQualityValue(name, gageType);
   }

   /**
    * For stage-flow tables, renames matching tailwater rating tables. Then, after a rebuild, every
    * route and evaporation add their own counts to the total.
    */
   @Override
   public int renameTable(String oldName, String newName, PairedDataType tableKind) {
      int count = super.renameTable(oldName, newName, tableKind);
      if (tableKind.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         Tailwater primary = this.getTailwater();
         if (DataUtil.getCollator().equals(oldName, primary.getTableName())) {
            primary.setTableName(newName);
            count++;
         }

         Tailwater auxiliary = this.getAuxTailwater();
         if (DataUtil.getCollator().equals(oldName, auxiliary.getTableName())) {
            auxiliary.setTableName(newName);
            count++;
         }
      }

      this.rebuildRouteList();

      for (BasinElement route : this.allRoutes) {
         count += route.countTimeSeries(oldName, newName, tableKind);
      }

      return count + this.getEvaporation().setRuleCommand(oldName, newName, tableKind);
   }

   /**
    * Clearing counterpart of renameTable, with the same counting.
    */
   @Override
   public int clearTable(String name, PairedDataType tableKind) {
      int count = super.clearTable(name, tableKind);
      if (tableKind.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         Tailwater primary = this.getTailwater();
         if (DataUtil.getCollator().equals(name, primary.getTableName())) {
            primary.setTableName("");
            count++;
         }

         Tailwater auxiliary = this.getAuxTailwater();
         if (DataUtil.getCollator().equals(name, auxiliary.getTableName())) {
            auxiliary.setTableName("");
            count++;
         }
      }

      this.rebuildRouteList();

      for (BasinElement route : this.allRoutes) {
         count += route.countTimeSeriesFor(name, tableKind);
      }

      return count + this.getEvaporation().setRuleValue(name, tableKind);
   }

   /**
    * Each notify method calls notifyRoutingChanged first and then the ReleaseObserver listeners,
    * taken from a copy of the listener list. Spillway changes, additions and removals also mark
    * the element modified; adaptive and type-change notices do not.
    */
   public void notifySpillwayChange(AbstractSpillway spillway) {
      this.notifyRoutingChanged();
      this.getElement().markModified();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onSpillwayChanged(spillway));
   }

   private void notifyAdaptiveChange() {
      this.notifyRoutingChanged();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onEnabledChanged(this.adaptiveControl));
   }

   private void notifyRouteInserted(StructureType structureType, int position) {
      this.notifyRoutingChanged();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onStructureTypeChanged(structureType, position));
   }

   private void notifyRouteAdded(BasinElement route) {
      this.notifyRoutingChanged();
      this.getElement().markModified();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onStructureAdded(route));
   }

   private void notifyRouteRemoved(BasinElement route) {
      this.notifyRoutingChanged();
      this.getElement().markModified();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onStructureRemoved(route));
   }

   /**
    * The lowest elevation of the reservoir's elevation table, in the given unit system (1 English,
    * 2 SI), or -Float.MAX_VALUE when there is no elevation table to bound the structures.
    */
   public double getMinimumElevation(int unitSystem) {
      return this.tableElevation(unitSystem, true);
   }

   /**
    * The highest elevation of the reservoir's elevation table, in the given unit system (1
    * English, 2 SI), or -Float.MAX_VALUE when there is no elevation table to bound the structures.
    */
   public double getMaximumElevation(int unitSystem) {
      return this.tableElevation(unitSystem, false);
   }

   private double tableElevation(int unitSystem, boolean lowest) {
      if (!this.hasElevationTable()) {
         return -Float.MAX_VALUE;
      }
      double[] elevations = this.getElevationArray();
      if (elevations == null || elevations.length == 0) {
         return -Float.MAX_VALUE;
      }
      // The table is held in SI; English asks for feet.
      double[] value = new double[] {lowest ? elevations[0] : elevations[elevations.length - 1]};
      if (unitSystem == 1) {
         // convertDoubleUnits works in place on the one-element array.
         HecDataConversion.convertDoubleUnits(value, 1, 100, 200);
      }
      return value[0];
   }

   /**
    * Tells the element that the route's link changed and tells listeners that the route was
    * updated. It does not mark the element modified.
    */
   public void registerRoute(BasinElement route) {
      this.notifyRoutingChanged();
      this.getElement().notifyLinkChanged(route);
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onStructureUpdated(route));
   }

   /**
    * Reads evaporation at call time, so it must not be null when this runs.
    */
   public void notifyEvaporationChange() {
      this.notifyRoutingChanged();
      this.getListenersCopy()
              .stream()
              .filter(ReleaseObserver.class::isInstance)
              .map(ReleaseObserver.class::cast)
              .forEach(observer -> observer.onEvaporationChanged(this.evaporation.getLossType()));
   }

   /**
    * Any parameter reports both a parameter change and an initial-value change.
    */
   @Override
   protected void applyValue(Parameter<?> parameter) {
      this.notifyParameterChanged(parameter);
      this.notifyInitialValueChanged(parameter);
   }

   /**
    * Initial-condition parameters set the matching initial variable and count 1. Any other
    * parameter is offered to every route after a rebuild, and their counts are summed.
    */
   @Override
   public int applyDoubleValue(Parameter<?> parameter, HecDouble value) {
      int count = 0;
      if (parameter.getDescriptor() instanceof InitialConditionType conditionType) {
         switch (conditionType) {
            case INITIAL_ELEVATION:
               this.setInitialValueFromDouble(ReservoirVariable.ELEVATION, value);
               count++;
               break;
            case INITIAL_OUTFLOW:
               this.setInitialValueFromDouble(ReservoirVariable.OUTFLOW, value);
               count++;
               break;
            case INITIAL_STORAGE:
               this.setInitialValueFromDouble(ReservoirVariable.STORAGE, value);
               count++;
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + conditionType);
         }
      } else {
         this.rebuildRouteList();

         for (BasinElement route : this.getAllRoutes()) {
            count += route.validateDouble(parameter, value);
         }
      }

      return count;
   }

   /**
    * For a non-initial parameter, returns the first route value that is set, or an empty value;
    * routes are read without a rebuild. For an initial one, returns a copy of the matching
    * variable's value.
    */
   @Override
   public ParameterValue getValue(Parameter<?> parameter) {
      ParameterValue value = new ParameterValue();
      if (!(parameter.getDescriptor() instanceof InitialConditionType conditionType)) {
         for (BasinElement route : this.getAllRoutes()) {
            value = route.createValue(parameter);
            if (value.isSet()) {
               break;
            }
         }

         return value;
      } else {
         switch (conditionType) {
            case INITIAL_ELEVATION:
               value = new ParameterValue(this.getElevationVariable().getParameterValue());
               break;
            case INITIAL_OUTFLOW:
               value = new ParameterValue(this.getOutflowVariable().getParameterValue());
               break;
            case INITIAL_STORAGE:
               value = new ParameterValue(this.getStorageVariable().getParameterValue());
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + conditionType);
         }

         return value;
      }
   }

   /**
    * Returns the first route that claims the parameter (null when none does), or this event for
    * the three initial conditions.
    */
   @Override
   public ParameterOwner transform(ModelParameter parameter) {
      ParameterOwner owner = null;
      if (!(parameter.getDescriptor() instanceof InitialConditionType conditionType)) {
         this.rebuildRouteList();

         for (BasinElement route : this.getAllRoutes()) {
            owner = route.transform(parameter);
            if (owner != null) {
               break;
            }
         }

         return owner;
      } else {
         switch (conditionType) {
            case INITIAL_ELEVATION:
            case INITIAL_OUTFLOW:
            case INITIAL_STORAGE:
               owner = this;
               break;
            default:
               throw new IllegalArgumentException("parameter type = " + conditionType);
         }

         return owner;
      }
   }

   /**
    * Lists only the parameter of the chosen initial variable, then every route's data items after
    * a rebuild.
    */
   @Override
   public List<Parameter<?>> getParameters() {
      List list = new ArrayList<>();
      switch (this.getInitialVariable()) {
         case ELEVATION:
            list.add(this.getElevationVariable());
            break;
         case OUTFLOW:
            list.add(this.getOutflowVariable());
            break;
         case STORAGE:
            list.add(this.getStorageVariable());
            break;
         default:
            break;
      }

      this.rebuildRouteList();

      for (BasinElement route : this.getAllRoutes()) {
         list.addAll(route.getDataItems());
      }

      return list;
   }

   /**
    * Looks up a registered template by label, ignoring case, and returns a copy in the given unit
    * system. An unknown label throws IllegalArgumentException.
    */
   public static Parameter<?> copyParameter(String label, int unitSystem) {
      for (Parameter parameter : PARAMETERS) {
         if (parameter.getLabel().equalsIgnoreCase(label) && parameter instanceof ModelParameter) {
            return new ModelParameter((ModelParameter)parameter, unitSystem);
         }
      }

      throw new IllegalArgumentException(label + " is not a valid ContolledOutflowRoute parameter");
   }

   /**
    * Each resize gives every added structure the same type; existing structures keep their type.
    */
   public void resizeConduits(StructureType structureType, int count) {
      this.adjustCount(this.getConduitCount(), count, position -> this.setConduit(structureType, position), this::removeConduit);
   }

   public void resizeSpillways(StructureType structureType, int count) {
      this.adjustCount(this.getSpillwayCount(), count, position -> this.setSpillway(structureType, position), this::removeSpillway);
   }

   public void resizePumps(StructureType structureType, int count) {
      this.adjustCount(this.getPumpCount(), count, position -> this.setPump(structureType, position), this::removePump);
   }

   public void resizeDamTops(StructureType structureType, int count) {
      this.adjustCount(this.getDamTopCount(), count, position -> this.setDamTop(structureType, position), this::removeDamTop);
   }

   /**
    * Adds at the positions after the current count, or removes from the last position backwards.
    * Example: current 3 and target 5 add at 4 and 5; target 1 removes 3, then 2.
    */
   private void adjustCount(int currentCount, int targetCount, IntConsumer adder, IntConsumer remover) {
      if (targetCount > currentCount) {
         int toAdd = targetCount - currentCount;

         for (int index = 0; index < toAdd; index++) {
            adder.accept(currentCount + 1 + index);
         }
      } else if (targetCount < currentCount) {
         int toRemove = currentCount - targetCount;

         for (int index = 0; index < toRemove; index++) {
            remover.accept(currentCount - index);
         }
      }
   }

   static {
      // Runs after the field initializers above it, so the three templates already exist.
      PARAMETERS.add(elevationParam);
      PARAMETERS.add(outflowParam);
      PARAMETERS.add(storageParam);
   }
}
