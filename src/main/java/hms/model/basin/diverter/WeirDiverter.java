/*
 * Models a lateral weir that splits a channel's inflow at each time step. The inflow is checked
 * against a stage-flow rating table, and a solver finds the channel stage. The weir flow at that
 * stage is passed to splitFlow, and an optional tailwater table turns the diverted flow into a
 * tailwater stage. Parameters and table names come from parsed lines and setters, and reset loads
 * them into the OpeningCurve and RatingTableHolder objects that computeStep needs. Changes are
 * pushed to DiverterListener instances, and both stages are recorded in lazily built time series.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.RatingTableHolder;
import hms.model.basin.BrentSolver;
import hms.model.basin.hydraulics.OpeningCurve;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.DataObserver;
import hms.model.data.HmsTimeSeries;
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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class WeirDiverter extends DiversionFlowEvent {
   private static final Logger LOG = Logger.getLogger(WeirDiverter.class.getName());

   /**
    * Shared descriptors built in the static block; the first constructor makes each instance's
    * parameters from them with the basin's unit system.
    */
   private static final ModelParameter coefficientParam;
   private static final ModelParameter elevationParam;
   private static final ModelParameter lengthParam;
   private static final List<Parameter<?>> allParams;
   private final ModelParameter coefficient;
   private final ModelParameter length;
   private final ModelParameter elevation;
   /**
    * An empty string, like null, means no table is set; validate counts that as an error for the
    * diverted table, while for the tailwater table it only turns tailwater output off.
    */
   private String divertedRatingTableName;
   private String tailwaterRatingTableName;
   /**
    * Listeners attached to the registry tables of the current names; null when the name is empty
    * or the registry had no table of that name.
    */
   private DiverterTableListener divertedRatingTable;
   private DiverterTableListener tailwaterRatingTable;
   /**
    * Holders used during the run, built or refreshed by reset; computeStep reads rating without a
    * null check, and a null tailwaterRating is what turns off tailwater stage lookup and output.
    */
   private RatingTableHolder rating = null;
   private RatingTableHolder tailwaterRating = null;
   /**
    * Built once by reset and given the SI parameter values again on each reset.
    */
   private OpeningCurve hydraulics = null;
   /**
    * Created on first use by the getters, so after dispose sets them to null a later call builds
    * fresh series.
    */
   private SimulationTimeSeries tailwaterStageSeries;
   private SimulationTimeSeries channelStageSeries;

   /**
    * Starts with empty table names and no listeners; parameters take the basin's unit system.
    */
   public WeirDiverter(Diversion basin) {
      super(basin);
      int u = basin.getUnitSystem();
      this.coefficient = new ModelParameter(coefficientParam, u);
      this.length = new ModelParameter(lengthParam, u);
      this.elevation = new ModelParameter(elevationParam, u);
      this.divertedRatingTableName = "";
      this.tailwaterRatingTableName = "";
      this.divertedRatingTable = null;
      this.tailwaterRatingTable = null;
   }

   /**
    * Copies parameters and table names, then attaches new listeners to the tables the source
    * already holds, falling back to a registry lookup by name; holders and hydraulics are left for
    * reset to build.
    */
   public WeirDiverter(WeirDiverter source, Diversion basin) {
      super(source, basin);
      this.coefficient = new ModelParameter(source.getCoefficient());
      this.length = new ModelParameter(source.getLength());
      this.elevation = new ModelParameter(source.getElevation());
      this.divertedRatingTableName = source.divertedRatingTableName;
      this.divertedRatingTable = null;
      DataObserver table;
      if(this.divertedRatingTableName != null && this.divertedRatingTableName.length() > 0) {
         table = source.loadDivertedTable(true);
         if(table != null) {
            this.divertedRatingTable = new DiverterTableListener(this, table);
         }
      }

      this.tailwaterRatingTableName = source.tailwaterRatingTableName;
      this.tailwaterRatingTable = null;
      if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() > 0) {
         table = source.loadTailwaterTable(true);
         if(table != null) {
            this.tailwaterRatingTable = new DiverterTableListener(this, table);
         }
      }

   }

   /**
    * Returns the table behind the attached listener; when no listener exists the null field throws
    * NullPointerException, and only with force does that case fall back to a registry lookup by
    * name, so force false yields null.
    */
   private DataObserver loadDivertedTable(boolean force) {
      DataObserver table = null;

      try {
         table = (DataObserver)this.divertedRatingTable.getPairedData();
      } catch (NullPointerException e) {
         if(force) {
            table = ProjectDataRegistry.getTypedElement(this.divertedRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
      }

      return table;
   }

   /**
    * Same lookup as loadDivertedTable, for the tailwater table.
    */
   private DataObserver loadTailwaterTable(boolean force) {
      DataObserver table = null;

      try {
         table = (DataObserver)this.tailwaterRatingTable.getPairedData();
      } catch (NullPointerException e) {
         if(force) {
            table = ProjectDataRegistry.getTypedElement(this.tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
         }
      }

      return table;
   }

   @Override
   public void dispose() {
      if(this.divertedRatingTable != null) {
         this.divertedRatingTable.release();
         this.divertedRatingTable = null;
      }

      if(this.tailwaterRatingTable != null) {
         this.tailwaterRatingTable.release();
         this.tailwaterRatingTable = null;
      }

      if(this.rating != null) {
         this.rating.releaseTable();
         this.rating = null;
      }

      if(this.tailwaterRating != null) {
         this.tailwaterRating.releaseTable();
         this.tailwaterRating = null;
      }

      this.hydraulics = null;
      this.tailwaterStageSeries = null;
      this.channelStageSeries = null;
      super.dispose();
   }

   /**
    * Private accessors used by the locked getters, the unit-system switch and printing.
    */
   private ModelParameter getCoefficient() {
      return this.coefficient;
   }

   private ModelParameter getElevation() {
      return this.elevation;
   }

   private ModelParameter getLength() {
      return this.length;
   }

   /**
    * Built lazily with a metre-to-foot conversion and tagged as the channel stage record.
    */
   private SimulationTimeSeries getChannelStage() {
      if(this.channelStageSeries == null) {
         double conv = UnitConversion.conversionFactor(100, 200);
         this.channelStageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", conv));
         this.channelStageSeries.setRecordType(SeriesKind.CHANNEL_STAGE);
      }

      return this.channelStageSeries;
   }

   /**
    * Same as getChannelStage, but tagged as the tailwater stage record.
    */
   private SimulationTimeSeries getTailwaterStage() {
      if(this.tailwaterStageSeries == null) {
         double conv = UnitConversion.conversionFactor(100, 200);
         this.tailwaterStageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", conv));
         this.tailwaterStageSeries.setRecordType(SeriesKind.TAILWATER_STAGE);
      }

      return this.tailwaterStageSeries;
   }

   /** The coefficient (M^0.5/S or FT^0.5/S) is converted by its kind, as the base converts no value of other dimension. */
   @Override
   public synchronized void setUnitSystem(int u) {
      super.setUnitSystem(u);
      ParameterValue c = this.getCoefficient().getParams();
      if(c.isDefined()) {
         // The number is converted through the weir parameter before its unit system changes; when
         // u is 1 it goes through toEnglish, otherwise toSi, and an undefined value is left as it
         // is.
         c.set(u == 1 ? WeirParameter.WEIR_COEFFICIENT.toEnglish(c) : WeirParameter.WEIR_COEFFICIENT.toSi(c));
      }
      c.setUnitSystem(u, false);
      this.getLength().setUnitSystem(u);
      this.getElevation().setUnitSystem(u);
   }

   @Override
   public synchronized void copyFrom(DiversionFlowEvent event) {
      super.copyFrom(event);
      // Only another weir copies its weir fields; the values go through the setters, so a changed
      // table name releases the old tables and notifies listeners.
      if(event instanceof WeirDiverter) {
         WeirDiverter weir = (WeirDiverter)event;
         this.setCoefficientValue(weir.getCoefficientData().toHecDouble());
         this.setElevationValue(weir.getElevationData().toHecDouble());
         this.setLengthValue(weir.getLengthData().toHecDouble());
         this.setDivertedRatingTableName(weir.divertedRatingTableName);
         this.setTailwaterRatingTableName(weir.tailwaterRatingTableName);
      }

   }

   @Override
   public void setSeriesUnits(String filename, String window) {
      super.setSeriesUnits(filename, window);
      // Both stage series are placed under the basin's name key, with the tailwater and channel
      // stage parts from DataUtil.
      String bpart = this.getBasin().getNameKey();
      this.getTailwaterStage().setLocation(filename, bpart, DataUtil.getStageTailwater(), window);
      this.getChannelStage().setLocation(filename, bpart, DataUtil.getStageChannel(), window);
   }

   @Override
   public void onTimeWindow(LocalDateTime start, LocalDateTime end, int u) {
      super.onTimeWindow(start, end, u);
      this.getTailwaterStage().setTimeWindow(start, end, u);
      this.getChannelStage().setTimeWindow(start, end, u);
   }

   @Override
   public List<HmsTimeSeries> getTimeSeries() {
      // The base list is extended in place; channel stage is added whenever its series exists,
      // tailwater stage only when reset built a tailwater holder.
      List tsd = super.getTimeSeries();
      HmsTimeSeries tswd = this.getChannelStage().getSeries();
      if(tswd != null) {
         tswd.setSeriesType(SeriesType.of(SeriesKind.CHANNEL_STAGE));
         tsd.add(tswd);
      }

      if(this.tailwaterRating != null) {
         tswd = this.getTailwaterStage().getSeries();
         if(tswd != null) {
            tswd.setSeriesType(SeriesType.of(SeriesKind.TAILWATER_STAGE));
            tsd.add(tswd);
         }
      }

      return tsd;
   }

   @Override
   public void attachData(DataSource2 sources) {
      super.attachData(sources);
      // Registers one reference per named table. An already attached table is passed along;
      // otherwise a name-only reference is made, and a NullPointerException during the lookup also
      // falls back to the name-only form.
      if(this.divertedRatingTableName != null && this.divertedRatingTableName.length() > 0) {
         GageReference tref;
         try {
            DataObserver t = this.loadDivertedTable(false);
            if(t != null) {
               tref = new GageReference(sources, this.divertedRatingTableName, PairedDataType.STAGE_FLOW_TABLE, t);
            } else {
               tref = new GageReference(sources, this.divertedRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
         } catch (NullPointerException e) {
            tref = new GageReference(sources, this.divertedRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
         }

         sources.addReference(tref);
      }

      // Same registration for the optional tailwater table.
      if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() > 0) {
         GageReference tref;
         try {
            DataObserver t = this.loadTailwaterTable(false);
            if(t != null) {
               tref = new GageReference(sources, this.tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE, t);
            } else {
               tref = new GageReference(sources, this.tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
         } catch (NullPointerException e) {
            tref = new GageReference(sources, this.tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
         }

         sources.addReference(tref);
      }

   }

   @Override
   public void computeStep(TimeStep time) {
      // Needs reset to have run, since rating and hydraulics are used here without null checks.
      // For one step it finds the zero-flow stage Y0, reads the inflow and checks it against the
      // table bounds. It then takes the stage Y1 the table gives for the full inflow, lets the
      // solver refine Y1 starting from Y1 and Y0, splits the inflow using the weir flow at that
      // stage, and records the stages.
      Diversion basin = this.getBasin();
      StageResidual river = new StageResidual(this);
      BrentSolver finder = new BrentSolver();
      // -3.4028234663852886E38 marks an undefined value
      double Y0 = this.rating.lookupInverse(0.0D, false);
      if(Y0 == -3.4028234663852886E38D) {
         throw new ModelException2("Undefined stage from rating table");
      } else {
         // Missing inflow becomes zero with a warning when the model maps missing flow to zero;
         // otherwise the step fails with an error.
         double primary = this.getContext().getValueAfter(time);
         if(primary == -3.4028234663852886E38D) {
            if(this.getBasin().getModel().isMissingFlowToZero()) {
               ErrorProcessor.notifyError(42854, new Object[]{this.getBasin().getElementName(), DateFormatter.formatDateTime(time.getTime())}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
               primary = 0.0D;
            } else {
               ErrorProcessor.notifyError(42853, new Object[]{this.getBasin().getElementName(), DateFormatter.formatDateTime(time.getTime())}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               throw new ModelException2(ErrorProcessor.getMessage(42853, new Object[]{this.getBasin().getElementName(), DateFormatter.formatDateTime(time.getTime())}));
            }
         }

         // Inflow outside the limits from getMinAt and getMaxAt stops the run; the message shows
         // it with at most four fraction digits, e.g. 12.345678 as 12.3457 in an English locale.
         if(primary < this.rating.getMinAt(2)) {
            NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getLocale());
            nf.setMaximumFractionDigits(4);
            ErrorProcessor.notifyError(42848, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42848, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}));
         } else if(primary > this.rating.getMaxAt(2)) {
            NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getLocale());
            nf.setMaximumFractionDigits(4);
            ErrorProcessor.notifyError(42849, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42849, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}));
         } else {
            // Starting stage: the table's inverse lookup for the full inflow.
            double Y1 = this.rating.lookupInverse(primary, false);
            if(Y1 == -3.4028234663852886E38D) {
               throw new ModelException2("Undefined stage from rating table");
            } else {
               try {
                  // The residual built on this diverter is solved for the inflow with tolerance
                  // 1.0E-5; an IllegalStateException from the solver becomes the undefined marker
                  // so the finally block reports it.
                  Y1 = finder.solve(river, primary, Y1, Y0, 1.0E-5D);
               } catch (IllegalStateException e) {
                  Y1 = -3.4028234663852886E38D;
               } finally {
                  // These checks run in finally, so an undefined result throws here; a stage
                  // outside the limits from getMinX and getMaxX stops the run, and only an
                  // in-range stage is recorded.
                  if(Y1 == -3.4028234663852886E38D) {
                     throw new ModelException2("Undefined stage from solver");
                  } else if(Y1 < this.rating.getMinX(2)) {
                     NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getLocale());
                     nf.setMaximumFractionDigits(4);
                     ErrorProcessor.notifyError(42850, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                     throw new ModelException2(ErrorProcessor.getMessage(42850, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}));
                  } else if(Y1 > this.rating.getMaxX(2)) {
                     NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getLocale());
                     nf.setMaximumFractionDigits(4);
                     ErrorProcessor.notifyError(42851, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                     throw new ModelException2(ErrorProcessor.getMessage(42851, new Object[]{nf.format(primary), this.divertedRatingTableName, basin.getElementName()}));
                  } else {
                     this.getChannelStage().setValueAfter(time, Y1);
                  }
               }

               // splitFlow receives the inflow and the weir flow at the solved stage.
               this.splitFlow(primary, this.flowFromStage(Y1));
               // With a tailwater table, the diverted flow P is turned into a tailwater stage by
               // inverse lookup and stored in the basin's unit system.
               if(this.tailwaterRating != null) {
                  double P = this.getDivertedFlow();
                  double Y2 = this.tailwaterRating.lookupInverse(P, false);
                  this.getTailwaterStage().setOutputUnitSystem(basin.getUnitSystem());
                  this.getTailwaterStage().applyOutputUnitSystem(basin.getUnitSystem());
                  this.getTailwaterStage().setValueAfter(time, Y2);
               }

               // Lets other threads run between time steps.
               Thread.yield();
            }
         }
      }
   }

   /**
    * Channel flow at the stage plus the flow over the weir at it; undefined when the rating cannot
    * give the channel flow.
    */
   double totalFlowAt(double y) {
      double channel = this.rating.lookupForward(y, false);
      if(channel == -3.4028234663852886E38D) {
         return channel;
      }
      return channel + this.flowFromStage(y);
   }

   /**
    * Weir flow at stage y from the hydraulics, given 0.0 as the second argument and the tailwater
    * holder, which is null when no tailwater table is set.
    */
   private double flowFromStage(double y) {
      return this.hydraulics.computeFlow(y, 0.0D, this.tailwaterRating);
   }

   private double stageFromFlow(double qin) {
      return this.rating.lookupForward(qin, true);
   }

   @Override
   public DiversionCapEvent getType() {
      return DiversionCapEvent.LATERAL_WEIR;
   }

   @Override
   public int validate() {
      // Adds one error per failed check to the base count. Each parameter gives at most one error,
      // for being undefined or else out of range. The diverted table is required and the tailwater
      // table optional, and a found table adds its own validate count. E.g. an undefined
      // coefficient and an empty diverted table name add 2.
      int errs = super.validate();
      Diversion basin = this.getBasin();
      if(!this.getCoefficientData().toHecDouble().isDefined()) {
         ++errs;
         this.notifyError(42840, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      } else if(this.getCoefficientData().checkRange() != 0) {
         ++errs;
         this.notifyError(42841, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }

      if(!this.getElevationData().toHecDouble().isDefined()) {
         ++errs;
         this.notifyError(42842, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      } else if(this.getElevationData().checkRange() != 0) {
         ++errs;
         this.notifyError(42843, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }

      if(!this.getLengthData().toHecDouble().isDefined()) {
         ++errs;
         this.notifyError(42844, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      } else if(this.getLengthData().checkRange() != 0) {
         ++errs;
         this.notifyError(42845, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }

      if(this.getDivertedRatingTableName() != null && this.getDivertedRatingTableName().length() != 0) {
         DataObserver t = this.loadDivertedTable(true);
         if(t == null) {
            ++errs;
            this.notifyError(42847, new Object[]{this.getDivertedRatingTableName(), basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         } else {
            errs += t.validate();
         }
      } else {
         ++errs;
         this.notifyError(42846, new Object[]{basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }

      if(this.getTailwaterRatingTableName() != null && this.getTailwaterRatingTableName().length() > 0) {
         DataObserver t = this.loadTailwaterTable(true);
         if(t == null) {
            ++errs;
            this.notifyError(42852, new Object[]{this.getTailwaterRatingTableName(), basin.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         } else {
            errs += t.validate();
         }
      }

      return errs;
   }

   @Override
   public void reset() {
      super.reset();
      // From here on both stage series output in the basin's unit system.
      int u = this.getBasin().getUnitSystem();
      this.getChannelStage().setOutputUnitSystem(u);
      this.getChannelStage().applyOutputUnitSystem(u);
      this.getTailwaterStage().setOutputUnitSystem(u);
      this.getTailwaterStage().applyOutputUnitSystem(u);
      Diversion basin = this.getBasin();
      if(this.hydraulics == null) {
         this.hydraulics = new OpeningCurve(u);
      }

      // The channel's stages and flows are computed in SI units, so the weir's values are taken in them.
      this.hydraulics.setCoefficient(new ParameterValue(WeirParameter.WEIR_COEFFICIENT.toSi(this.getCoefficient().getParams())));
      this.hydraulics.setElevation(new ParameterValue(this.getElevation().getParams().getSiValue()));
      this.hydraulics.setLength(new ParameterValue(this.getLength().getParams().getSiValue()));
      this.hydraulics.initialize();
      // The diverted table is reloaded on every reset, with a registry lookup when no listener is
      // attached, so a renamed or replaced table takes effect.
      if(this.rating == null) {
         this.rating = new RatingTableHolder(basin);
      }

      this.rating.setTable(this.loadDivertedTable(true));
      // Three cases for the tailwater holder: created when a name is set and none exists,
      // refreshed when both exist, released and dropped when the name was cleared.
      if(this.tailwaterRating == null) {
         if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() > 0) {
            this.tailwaterRating = new RatingTableHolder(basin);
            this.tailwaterRating.setTable(this.loadTailwaterTable(true));
         }
      } else if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() != 0) {
         this.tailwaterRating.setTable(this.loadTailwaterTable(true));
      } else {
         this.tailwaterRating.releaseTable();
         this.tailwaterRating = null;
      }

   }

   @Override
   public void update(TimeStep time, boolean newRun) {
      // On a new run, warns when the type parsed from the section label differs from a lateral
      // weir.
      if(newRun && this.getCurrentType() != this.getType()) {
         this.notifyError(42853, new Object[]{this.getCurrentType().getDisplayName(), this.getBasin().getElementName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

   }

   @Override
   public int parseSection(String firstLine, List<ParsedLine> lines) {
      // A section labelled with another diverter type has its records consumed and returns without
      // activating. Otherwise only the first unused EndDiverter line is marked used and the
      // diverter is activated; both paths return 0.
      this.setCurrentType(DiversionCapEvent.fromLabel(firstLine));
      if(!this.getCurrentType().equals(this.getType())) {
         this.consumeRecords(lines);
         return 0;
      } else {
         Iterator iterator = lines.iterator();

         while(iterator.hasNext()) {
            ParsedLine each = (ParsedLine)iterator.next();
            if(!each.used && each.key.compareToIgnoreCase("EndDiverter") == 0) {
               each.used = true;
               break;
            }
         }

         this.setActive(true);
         return 0;
      }
   }

   @Override
   public int writeSummary(PrintWriter writer) {
      super.writeSummary(writer);
      writer.println("  End Diverter:");
      return 0;
   }

   @Override
   public synchronized void printDetails(PrintWriter writer) {
      // Writes the three parameters, the diverted table name even when empty, the tailwater name
      // only when set, and then the end marker.
      super.printDetails(writer);
      this.getCoefficient().write(writer);
      this.getElevation().write(writer);
      this.getLength().write(writer);
      writer.println("     Diverter Rating Table Name: " + this.divertedRatingTableName);
      if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() > 0) {
         writer.println("     Tailwater Rating Table Name: " + this.tailwaterRatingTableName);
      }

      writer.println("     End Diverter:");
   }

   @Override
   public void readProperties(List<ParsedLine> lines) {
      super.readProperties(lines);
      // Reused for each fallback line, with its text parsed anew each time.
      ParameterValue temp = new ParameterValue();

      // Each line is handled once: lines already used are skipped, and a line matched through
      // WeirParameter is not tried against the fallback keys below.
      for(ParsedLine line : lines) {
         if(line.used) {
            continue;
         }

         switch(WeirParameter.fromName(line.key)) {
         // A parsed value goes through the same setter as a value set by other code.
         case WEIR_COEFFICIENT:
            this.setCoefficientValue(ModelParameter.parseValue(line.value));
            line.used = true;
            break;
         case WEIR_ELEVATION:
            this.setElevationValue(ModelParameter.parseValue(line.value));
            line.used = true;
            break;
         case WEIR_LENGTH:
            this.setLengthValue(ModelParameter.parseValue(line.value));
            line.used = true;
            break;
         default:
            break;
         }

         if(line.used) {
            continue;
         }

         // keys written without parameter metadata
         if(line.key.equalsIgnoreCase("WeirCoefficient")) {
            line.used = true;
            temp.setFromText(line.value, 2);
            this.setCoefficientValue(temp.toHecDouble());
         } else if(line.key.equalsIgnoreCase("WeirElevation")) {
            line.used = true;
            temp.setFromText(line.value, 2);
            this.setElevationValue(temp.toHecDouble());
         } else if(line.key.equalsIgnoreCase("WeirLength")) {
            line.used = true;
            temp.setFromText(line.value, 2);
            this.setLengthValue(temp.toHecDouble());
         } else if(line.key.equalsIgnoreCase("DiverterRatingTableName")) {
            line.used = true;
            this.setDivertedRatingTableName(line.value);
         } else if(line.key.equalsIgnoreCase("TailwaterRatingTableName")) {
            line.used = true;
            this.setTailwaterRatingTableName(line.value);
         }
      }
   }

   public int setCoefficientFromText(String exp) {
      return this.assignText(this.getCoefficient(), exp);
   }

   public int setCoefficientValue(HecDouble number) {
      return this.assignValue(this.getCoefficient(), number);
   }

   /**
    * Reads under the lock and returns a new ParameterValue built from the stored one.
    */
   public ParameterValue getCoefficientData() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getCoefficient().getParameterValue());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   public int setElevationFromText(String exp) {
      return this.assignText(this.getElevation(), exp);
   }

   public int setElevationValue(HecDouble number) {
      return this.assignValue(this.getElevation(), number);
   }

   public ParameterValue getElevationData() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getElevation().getParameterValue());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   public int setLengthFromText(String exp) {
      return this.assignText(this.getLength(), exp);
   }

   public int setLengthValue(HecDouble number) {
      return this.assignValue(this.getLength(), number);
   }

   public ParameterValue getLengthData() {
      this.lock.lock();

      ParameterValue value;
      try {
         value = new ParameterValue(this.getLength().getParameterValue());
      } finally {
         this.lock.unlock();
      }

      return value;
   }

   /**
    * A name equal by the collator returns 0 with no change or notification, e.g. a current "Main"
    * and a value "Main"; a null value always counts as a change. Otherwise the old table's holder
    * and listener are released, and a listener is attached to the new table if the registry has
    * one. Listeners are notified after the lock is released, and the holder stays null until the
    * next reset, which computeStep needs.
    */
   public int setDivertedRatingTableName(String value) {
      int retval = 0;
      boolean doNotify = false;
      this.lock.lock();

      try {
         if(this.divertedRatingTableName != null && value != null && DataUtil.getCollator().compare(this.divertedRatingTableName, value) == 0) {
            return retval;
         }

         this.divertedRatingTableName = value;
         if(this.rating != null) {
            this.rating.releaseTable();
            this.rating = null;
         }

         if(this.divertedRatingTable != null) {
            this.divertedRatingTable.release();
            this.divertedRatingTable = null;
         }

         if(this.divertedRatingTableName != null && this.divertedRatingTableName.length() > 0) {
            DataObserver table = ProjectDataRegistry.getTypedElement(this.divertedRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
            if(table != null) {
               this.divertedRatingTable = new DiverterTableListener(this, table);
            }
         }

         doNotify = true;
      } finally {
         this.lock.unlock();
         if(doNotify) {
            this.notifyDivertedTable();
         }

      }

      return retval;
   }

   public String getDivertedRatingTableName() {
      this.lock.lock();

      String name;
      try {
         name = this.divertedRatingTableName;
      } finally {
         this.lock.unlock();
      }

      return name;
   }

   /**
    * Same rules as setDivertedRatingTableName; after a change the tailwater holder stays null, so
    * tailwater output stays off until a name is set and reset runs.
    */
   public int setTailwaterRatingTableName(String value) {
      int result = 0;
      boolean doNotify = false;
      this.lock.lock();

      try {
         if(this.tailwaterRatingTableName != null && value != null && DataUtil.getCollator().compare(this.tailwaterRatingTableName, value) == 0) {
            return result;
         }

         this.tailwaterRatingTableName = value;
         if(this.tailwaterRating != null) {
            this.tailwaterRating.releaseTable();
            this.tailwaterRating = null;
         }

         if(this.tailwaterRatingTable != null) {
            this.tailwaterRatingTable.release();
            this.tailwaterRatingTable = null;
         }

         if(this.tailwaterRatingTableName != null && this.tailwaterRatingTableName.length() > 0) {
            DataObserver table = ProjectDataRegistry.getTypedElement(this.tailwaterRatingTableName, PairedDataType.STAGE_FLOW_TABLE);
            if(table != null) {
               this.tailwaterRatingTable = new DiverterTableListener(this, table);
            }
         }

         doNotify = true;
      } finally {
         this.lock.unlock();
         if(doNotify) {
            this.notifyTailwaterTable();
         }

      }

      return result;
   }

   public String getTailwaterRatingTableName() {
      this.lock.lock();

      String name;
      try {
         name = this.tailwaterRatingTableName;
      } finally {
         this.lock.unlock();
      }

      return name;
   }

   @Override
   protected void notifyChange(Parameter<?> param) {
      // The descriptor is cast to WeirParameter, so it must be one; a single new value is made and
      // passed to each DiverterListener's matching callback.
      super.propagate(param);
      List<?> listeners = this.getListeners();
      ParameterValue val = new ParameterValue((ParameterValue)param.getValue());
      WeirParameter type = (WeirParameter)param.getDescriptor();
      listeners.stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast).forEach((dl) -> {
         switch(type) {
         case WEIR_COEFFICIENT:
            dl.onCoefficient(val);
            break;
         case WEIR_ELEVATION:
            dl.onElevation(val);
            break;
         case WEIR_LENGTH:
            dl.onLength(val);
            break;
         default:
            break;
         }

      });
   }

   private void notifyDivertedTable() {
      // Marks the diverter modified, then passes the current name, read after the lock was
      // released, to each DiverterListener.
      this.markModified();
      this.getListeners().stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast).forEach((dl) -> {
         dl.onDivertedTable(this.divertedRatingTableName);
      });
   }

   private void notifyTailwaterTable() {
      this.markModified();
      this.getListeners().stream().filter(DiverterListener.class::isInstance).map(DiverterListener.class::cast).forEach((dl) -> {
         dl.onTailwaterTable(this.tailwaterRatingTableName);
      });
   }

   @Override
   public int loadTable(String oldName, String newName, PairedDataType type) {
      // When a stage-flow table is renamed, each matching name follows the rename and counts once,
      // so a table used as both diverted and tailwater adds 2 to the base count.
      int count = super.loadTable(oldName, newName, type);
      if(type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         if(DataUtil.getCollator().equals(oldName, this.getDivertedRatingTableName())) {
            this.setDivertedRatingTableName(newName);
            ++count;
         }

         if(DataUtil.getCollator().equals(oldName, this.getTailwaterRatingTableName())) {
            this.setTailwaterRatingTableName(newName);
            ++count;
         }
      }

      return count;
   }

   @Override
   public int loadTableByName(String name, PairedDataType type) {
      // When a stage-flow table is removed, each matching name is cleared to the empty string and
      // counted, which drops its holder and listener.
      int count = super.loadTableByName(name, type);
      if(type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
         if(DataUtil.getCollator().equals(name, this.getDivertedRatingTableName())) {
            this.setDivertedRatingTableName("");
            ++count;
         }

         if(DataUtil.getCollator().equals(name, this.getTailwaterRatingTableName())) {
            this.setTailwaterRatingTableName("");
            ++count;
         }
      }

      return count;
   }

   static {
      // Descriptors shared by all instances: the coefficient's dimension is OTHER_DIMENSION with
      // root-length-per-second units, while elevation and length are LENGTH_MEDIUM in metres or
      // feet.
      coefficientParam = new ModelParameter(WeirParameter.WEIR_COEFFICIENT, new ParameterValue(0.0D, 100.0D, 4, UnitDimension.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S"));
      elevationParam = new ModelParameter(WeirParameter.WEIR_ELEVATION, new ParameterValue(-500.0D, 10000.0D, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
      lengthParam = new ModelParameter(WeirParameter.WEIR_LENGTH, new ParameterValue(0.0D, 10000.0D, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
      allParams = new ArrayList<>();
      allParams.add(coefficientParam);
      allParams.add(elevationParam);
      allParams.add(lengthParam);
   }
}
