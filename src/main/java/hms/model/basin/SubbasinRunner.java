/*
 * Builds and runs the grid cells of one gridded subbasin. It reads the subbasin's cells from the
 * discretization file and scales their areas so they add up to the subbasin area. It then
 * configures every cell with the subbasin's canopy, snow, surface, loss, transform, baseflow and
 * erosion components, and drives the cells and those components through each time step. The cell
 * set is built lazily on first access. The needs flags record which configuration steps are
 * pending: setElements raises all of them, a complete buildElements clears them, and beginRun
 * rebuilds while any is raised. Per-step methods read the elements field directly, so they rely on
 * the set having been built first, as beginRun ensures. Warnings go through reportErrorOnce, which
 * shows each distinct message text once until reset.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.definition.GridIdentifier;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.NullErosionElement;
import hms.model.basin.snow.ElementState;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TwoDConnection;
import hms.model.blend.SimulationStatus;
import hms.model.data.DataUtil;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.EtMethod;
import hms.model.met.gridded.PrecipMethod;
import hms.model.project.Project2;
import hms.results.TimeSeriesResultsManager;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The collection of elements of a gridded subbasin. All data involved in a run of the
 * subbasin is stored and managed here.
 */
public class SubbasinRunner {

    private static final Logger logger = Logger.getLogger(SubbasinRunner.class.getName());

    /**
     * When true, buildElements multiplies every cell area by scaleFactor. It is cleared only after
     * a full configuration pass, so the areas of one set are scaled once.
     */
    private boolean needsScaling;

    /**
     * Raised by setElements and checked by beginRun. Any raised flag makes beginRun call
     * buildElements again.
     */
    private boolean needsRebuild;

    private Subbasin subbasin;

    /**
     * The ratio of the subbasin area to the total cell area of the set, or 1 when the subbasin
     * area is zero. The product of this factor and the set's total is the area denominator in
     * applyGridValues and computeStatistics.
     */
    private HecDouble scaleFactor;

    // Built lazily with double-checked locking in getElements()
    private volatile SubbasinCellSet elements;

    /**
     * Holds the formatted texts already shown by reportErrorOnce. The same code with other
     * arguments yields a new text and is shown again; reset empties the set.
     */
    private final Set<String> reportedErrors = new HashSet<>();

    /**
     * Created on first use by getPrecipSeries. computeStatistics writes into it the area-weighted
     * standard deviation of the cells' water depth for each step.
     */
    private SimulationTimeSeries precipSeries;

    /**
     * Limits the warning in checkNegativeFlow to one per run; beginRun clears it.
     */
    private boolean warnedNegativeFlow;

    /**
     * The last step whose grid precipitation applyGridValues applied. A call for the same step
     * returns early, so the grid is not read twice.
     */
    private TimeStep lastTime;

    /**
     * Makes buildElements pass the canopy to each cell's configurePrecip.
     */
    private boolean needsInfiltrationUpdate;

    /**
     * Makes buildElements pass the element state to each cell's configureSnow.
     */
    private boolean needsRoutingUpdate;

    /**
     * Makes buildElements pass the surface to each cell's configureFlowRouting.
     */
    private boolean needsSurfaceUpdate;

    private boolean needsLossUpdate;

    /**
     * Together with needsScaling, makes buildElements reconfigure channel routing, and baseflow
     * for the 2D diffusion wave.
     */
    private boolean needsTransformUpdate;

    /**
     * Makes buildElements pick the erosion element and give it to each cell.
     */
    private boolean needsErosionUpdate;

    /**
     * Only three flags start raised, but the first build calls setElements, which raises all of
     * them, so the first pass configures everything.
     */
    public SubbasinRunner(Subbasin subbasin) {
        this.subbasin = subbasin;
        elements = null;
        scaleFactor = new HecDouble();
        needsScaling = true;
        needsLossUpdate = true;
        needsTransformUpdate = true;
    }

    /**
     * Starts with the same unbuilt cell set and the same flags as the one-argument constructor.
     */
    public SubbasinRunner(Subbasin subbasin, SubbasinRunner model) {
        this.subbasin = subbasin;
        elements = null;
        scaleFactor = new HecDouble();
        needsScaling = true;
        needsLossUpdate = true;
        needsTransformUpdate = true;
    }

    /**
     * Resets all runtime data.
     */
    public void reset() {
        // Releases the cells and forgets the last applied step and the shown messages, so the same
        // warnings can appear again. The needs flags are left as they are.
        subbasin = null;
        scaleFactor = null;
        if (elements != null) {
            elements.releaseCells();
            elements = null;
        }
        lastTime = null;
        reportedErrors.clear();
    }

    private void setElements(SubbasinCellSet newElementList) {
        // Both a missing set and an empty set are rejected with the same error before any
        // component sees the set.
        if (newElementList == null || newElementList.getCellCount() == 0) {
            Object[] args = new Object[]{getName()};
            ErrorProcessor.notifyError(40509, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40509, args));
        }

        // A total cell value below 1e-6 is rejected because the scale factor and area-weighted
        // averages divide by it.
        if (newElementList.getTotalCellValue() < 1.e-6) {
            Object[] args = new Object[]{getName()};
            ErrorProcessor.notifyError(40510, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40510, args));
        }

        // This only hands the set to the element state and meteorology. The field elements is
        // assigned later by publishElements, once buildElements finishes.
        getSubbasin().getElementState().onBasinEvent(newElementList);
        getSubbasin().setMeteorologyCells(newElementList);
        // Every flag is raised, so the loop in buildElements runs each configuration step on the
        // new set.
        setNeedsRebuild(true);
        setNeedsInfiltrationUpdate(true);
        setNeedsRoutingUpdate(true);
        setNeedsSurfaceUpdate(true);
        setNeedsLossUpdate(true);
        setNeedsTransformUpdate(true);
        setNeedsScaling(true);
        setNeedsErosionUpdate(true);
    }

    protected Subbasin getSubbasin() {
        return subbasin;
    }

    private Project2 getProject() {
        return getSubbasin().getRun();
    }

    public String getName() {
        return getSubbasin().getName();
    }


    /**
     * The first read is taken without the lock, which is enough once the volatile field is set.
     * Otherwise the lock is taken and the field is checked again, so only one thread builds. If
     * buildElements throws, the field stays unset and the next call tries again.
     */
    public SubbasinCellSet getElements() {
        SubbasinCellSet result = elements;
        if (result != null) {
            return result;
        }

        synchronized (this) {
            if (elements == null) {
                buildElements();
            }

            return elements;
        }
    }

    public List<BasinBase> getElementList() {
        SubbasinCellSet result = getElements();
        // buildElements either publishes a set or throws, so the empty list is only a fallback.
        if (result != null) {
            return result.getCells();
        }

        return Collections.emptyList();
    }

    /** The grid cells of the subbasin, in the order of the cell set. */
    public List<GridCell> getCells() {
        // A new list is built on each call, so changes to it do not reach the cell set.
        List<GridCell> cells = new ArrayList<>();
        for (BasinBase cell : getElementList()) {
            cells.add(cell.getGridCell());
        }
        return cells;
    }

    public Stream<GridCell> stream() {
        return getCells().stream();
    }

    public int getElementCount() {
        List<BasinBase> result = getElementList();
        if (result != null) {
            return result.size();
        }

        return 0;
    }

    /**
     * Adds elements to the model element list.
     */
    private void buildElements() {
        /*
         * Populate the elements
         */
        Subbasin subbasin = getSubbasin();
        Discretization discretization = subbasin.getDiscretization();
        // A one-name set, so the reader returns only the cells that belong to this subbasin.
        Set<String> names = new HashSet<>(Collections.singleton(subbasin.getName()));
        Transform transform = subbasin.getTransform();
        BaseflowState baseflow = subbasin.getBaseflow();

        // An unsupported path is reported once, but reading is still attempted below.
        if (!CellReader.isSupportedFile(discretization.getPath())) {
            Object[] args = new Object[]{
                    discretization.getPath(),
                    this.subbasin.getName()
            };
            String msg = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR,
                    40515,
                    args);
            reportErrorOnce(msg);
        }

        List<GridCell> readCells = CellReader.newBuilder()
                .withPath(discretization.getPath())
                .withKind("discretization")
                .withNames(names)
                .build()
                .readCells();
        // Uses the same error as setElements for a set with no cells, and stops before any set is
        // built.
        if (readCells.isEmpty()) {
            Object[] args = new Object[]{getName()};
            ErrorProcessor.notifyError(40509, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(40509, args));
        }
        List<GridCell> cellList = new ArrayList<>();
        // Cells without coordinates get a location from the subbasin's latitude and longitude; the
        // others are kept as read.
        for (GridCell cell : readCells) {
            cellList.add(fillMissingLocation(cell));
        }

        SubbasinCellSet cellSet;
        // The 2D diffusion wave uses SubbasinFactory, which this assignment shows to be a kind of
        // SubbasinCellSet. Other transforms use the plain set.
        if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            cellSet = new SubbasinFactory(cellList.toArray(new GridCell[]{}));
        } else {
            cellSet = new SubbasinCellSet(cellList.toArray(new GridCell[]{}));
        }
        // Validates the set and raises every needs flag, so all the steps below apply to the fresh
        // cells.
        this.setElements(cellSet);

        // give each element a reference to the subbasin
        cellSet.getCells().forEach(element -> element.setStateStore(subbasin));

        // A zero area leaves the factor at 1, so the cell areas keep their read values.
        if (subbasin.getArea().getValue().value() == 0.0) {
            scaleFactor.set(1.);
        } else {
            // The factor is the subbasin area divided by the total cell area. For example, an area
            // of 100 over a total of 90 gives 1.111, which is accepted silently. A total of 80
            // gives 1.25, which falls outside the 0.85 to 1.15 band and raises warning 40500.
            scaleFactor.set(subbasin.getArea().getSiValue());
            scaleFactor.divide(cellSet.getTotalCellValue());

            // The factor must stay within 0.85 to 1.15 to pass silently. Outside that band warning
            // 40500 is shown once, and the factor is still used.
            if (scaleFactor.value() > 1.15 || scaleFactor.value() < 0.85) {
                Object[] arguments = new Object[3];
                arguments[0] = subbasin.getName();
                arguments[1] = subbasin.getArea().getSiValue();
                // The total cell value is formatted in the active locale with at most four
                // fraction digits.
                NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                nf.setMaximumFractionDigits(4);
                arguments[2] = nf.format(cellSet.getTotalCellValue());
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40500, arguments);
                reportErrorOnce(msg);
            }
        }

            Project2 p = getProject();
            // With no project there is no interval to configure the cells with. The set is
            // published unconfigured and the flags stay raised, so the next beginRun builds again.
            if (p == null) {
                publishElements(cellSet);
                return;
            }

            int interval = p.getInterval();
            AbstractErosion erosionElement = subbasin.getErosion();
            // The first group keeps the subbasin's own erosion element. The second group and
            // UNSPECIFIED fall through to an empty erosion element. The throw for an unknown
            // method comes before the try below, so it is not reported as 40501.
            if (needsErosionUpdate && erosionElement != null) {
                ErosionMethodType methodType = erosionElement.getErosionMethod();
                switch (methodType) {
                    case NONE:
                    case GRIDDED_RHEM:
                    case TWO_D_ST:
                    case TWO_D_RHEM:
                        break;
                    case BUILD_UP_WASH_OFF:
                    case LA_DEBRIS_FLOW:
                    case LA_DEBRIS_FLOW_2T5:
                    case MSDPM:
                    case MUSLE:
                    case RHEM:
                    case USGS_LONG_TERM:
                        // these methods are replaced by an empty erosion element for gridded cells
                    case UNSPECIFIED:
                        erosionElement = new NullErosionElement(subbasin);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown erosion method: " + methodType);
                }
            }

            try {
                // These stay 0 when the matching update is skipped, so the checks at the end of
                // the loop only fire for steps that ran.
                int canopyFlag = 0;
                int surfaceFlag = 0;
                int lossFlag = 0;

                for (BasinBase element : cellSet.getCells()) {
                    element.setStateStore(subbasin);

                    // The area is changed in place, so this must run once per set; the flag clears
                    // only after the loop.
                    if (needsScaling) {
                        element.setCellArea(element.getCellArea() * scaleFactor.value());
                    }

                    if (needsInfiltrationUpdate) {
                        canopyFlag = element.configurePrecip(subbasin.getCanopy());
                    }

                    if (needsRoutingUpdate) {
                        element.configureSnow(subbasin.getElementState());
                    }

                    if (needsSurfaceUpdate) {
                        surfaceFlag = element.configureFlowRouting(subbasin.getSurface());
                    }

                    if (needsLossUpdate) {
                        lossFlag = element.configureLoss(subbasin.getLossRate());
                    }

                    // Routing is redone on scaling too, because it depends on the cell areas that
                    // were just changed.
                    if (needsTransformUpdate || needsScaling) {
                        if (transform.getTransformMethod().equals(TransformMethod.MOD_CLARK)) {
                            ModClarkTransform mcTran = (ModClarkTransform) transform;
                            // The check warns when 60 times the Tc parameter over the interval is
                            // below 0.5. For example, Tc 0.1 with interval 15 gives 0.4, so
                            // warning 40508 quotes 0.5 * 15 / 60 = 0.125, formatted to three
                            // digits.
                            if (60.0 * mcTran.getTcParameter().getValue().getDouble() / interval < 0.5) {
                                Object[] arguments = new Object[2];
                                double param = 0.5 * interval / 60.0;
                                NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                                nf.setMaximumFractionDigits(3);
                                arguments[0] = nf.format(param);
                                arguments[1] = this.subbasin.getName();
                                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40508, arguments);
                                reportErrorOnce(msg);
                            }
                            // Mod Clark cells also get the largest cell value of the set; other
                            // transforms pass 0.0.
                            element.configureChannelRouting(mcTran, cellSet.getMaxCellValue(), interval);
                        } else {
                            element.configureChannelRouting(transform, 0.0, interval);
                        }

                        // Only the 2D diffusion wave configures baseflow per cell.
                        if (transform.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                            element.configureBaseflow(baseflow);
                        }
                    }

                    if (needsErosionUpdate && erosionElement != null) {
                        element.configureErosion(erosionElement);
                    }
                    // Runs for every cell, whichever flags are raised.
                    element.updateChannelRouting(interval);

                    // A negative result stops the build at the first failing cell and names its
                    // row and column. Earlier cells keep their configuration, the flags stay
                    // raised and the set is not published.
                    if (canopyFlag < 0) {
                        // Could not initialize canopy
                        Object[] arguments = new Object[3];
                        arguments[0] = subbasin.getName();
                        arguments[1] = Integer.toString(element.getRow());
                        arguments[2] = Integer.toString(element.getColumn());
                        ErrorProcessor.notifyError(40511, arguments, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        throw new ModelException2(ErrorProcessor.getMessage(40511, arguments));
                    }

                    if (surfaceFlag < 0) {
                        // Could not initialize surface element
                        Object[] arguments = new Object[3];
                        arguments[0] = subbasin.getName();
                        arguments[1] = Integer.toString(element.getRow());
                        arguments[2] = Integer.toString(element.getColumn());
                        ErrorProcessor.notifyError(40512, arguments, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        throw new ModelException2(ErrorProcessor.getMessage(40512, arguments));
                    }

                    if (lossFlag < 0) {
                        // Could not initialize loss element
                        Object[] arguments = new Object[3];
                        arguments[0] = subbasin.getName();
                        arguments[1] = Integer.toString(element.getRow());
                        arguments[2] = Integer.toString(element.getColumn());
                        ErrorProcessor.notifyError(40513, arguments, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        throw new ModelException2(ErrorProcessor.getMessage(40513, arguments));
                    }
                }
            } catch (IllegalArgumentException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
                Object[] arguments = new Object[1];
                arguments[0] = subbasin.getName();
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 40501, arguments);
                reportErrorOnce(msg);
                throw ex;
            }

            // Cleared only after every cell has been configured, so beginRun does not rebuild the
            // same set.
            needsScaling = false;
            needsRebuild = false;
            needsInfiltrationUpdate = false;
            needsRoutingUpdate = false;
            needsSurfaceUpdate = false;
            needsLossUpdate = false;
            needsTransformUpdate = false;
            needsErosionUpdate = false;
            // Published last, so readers of the field see a set that is fully configured when a
            // project exists.
            publishElements(cellSet);
    }

    private void publishElements(SubbasinCellSet newElementList) {
        // The old set is released after the swap, unless it is the same object, so a rebuild in
        // beginRun frees the cells it replaces.
        SubbasinCellSet previous = elements;
        elements = newElementList;
        if (previous != null && previous != newElementList) {
            previous.releaseCells();
        }
    }

    private SimulationTimeSeries getPrecipSeries() {
        if (precipSeries == null) {
            // Output goes from MM to IN using the factor that UnitConversion gives for these two
            // codes.
            double factor = UnitConversion.conversionFactor(101, 201);
            UnitConversion converter = new UnitConversion("MM", "IN", factor);
            precipSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, converter);
            precipSeries.setRecordType(SeriesKind.PRECIP_STANDARD_DEV);
        }
        return precipSeries;
    }

    /**
     * Initialize precip series location.
     *
     * @param stationName Station name.
     * @param duration    Duration string.
     * @param fileName    Source filename.
     */
    public void addPrecipRecord(String stationName, String duration, String fileName) {
        // Creates the series on first use, then sets its location with the precipitation standard
        // deviation part from DataUtil.
        getPrecipSeries().setLocation(stationName, duration, DataUtil.getPrecipStdDev(), fileName);
    }

    /**
     * Initialize precip series time window, and that of the cells' snow packs as the bands' packs
     * take theirs (BasinElement.updateTimeWindow); a cell without a snow model has no pack.
     *
     * @param startTime Start date time
     * @param endTime   End date time
     * @param interval  Interval.
     */
    public void addPrecipInterval(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        // Through getElementList this builds the cell set if it does not exist yet.
        getPrecipSeries().setTimeWindow(startTime, endTime, interval);
        for (BasinBase element : getElementList()) {
            if (element.getElementSet() != null) {
                element.getElementSet().updateTimeWindow(startTime, endTime, interval);
            }
        }
    }

    public SubbasinMet getMetData() {
        return getSubbasin().getMet();
    }

    protected void beginRun() {
        // Any raised flag makes the cells be read and configured again. Afterwards elements is
        // set, which the loops below and the per-step methods depend on.
        if (needsRebuild ||
                needsInfiltrationUpdate ||
                needsRoutingUpdate ||
                needsSurfaceUpdate ||
                needsLossUpdate ||
                needsTransformUpdate ||
                needsScaling ||
                needsErosionUpdate
                ) {
            buildElements();
        }

        // The project interval is multiplied by 60 before it goes to each cell; an interval of 15
        // passes 900.
        double deltaTMinutes = getProject().getInterval() * 60.0;
        for (BasinBase element : elements.getCells()) {
            element.prepareStep(deltaTMinutes);
        }

        Subbasin subbasin = getSubbasin();
        SubbasinMet met = subbasin.getMet();
        // Meteorology data from a previous run is cleared before the components reset their
        // parameters and series.
        met.clearData();
        // The results are written in the subbasin's unit system.
        int interval = subbasin.getUnitSystem();
        final TimeSeriesResultsManager resultsManager = getProject().getSpecification().getResultsManager();
        getPrecipSeries().setOutputUnitSystem(interval);
        getPrecipSeries().setResultsManager(resultsManager);

        // Setup components states for run
        Canopy canopy = subbasin.getCanopy();
        ElementState elementState = subbasin.getElementState();
        ComponentSource surface = subbasin.getSurface();
        HydrologyEvent loss = subbasin.getLossRate();
        AbstractErosion erosion = subbasin.getErosion();
        // First each component resets its parameters or series. Then met resources are released,
        // and the second block below resets the per-step state buffers.
        canopy.resetParameters();
        elementState.refresh();
        surface.initSeries();
        loss.reinitialize();
        subbasin.getTransform().refreshStore();
        if (erosion != null) {
            erosion.updateSeries();
        }
        met.releaseResources();

        // Reset the update buffers
        canopy.initState();
        elementState.reset();
        surface.initAccumulator();
        loss.prepare();
        subbasin.getBaseflow().clearAccumulator();
        if (erosion != null) {
            erosion.reset();
        }
        // Each cell's snow pack takes the run's units and its parameters, as the bands' packs do
        // (BasinElementSet.beginRun); a cell without a snow model has no pack.
        for (BasinBase element : elements.getCells()) {
            if (element.getElementSet() != null) {
                element.getElementSet().start();
            }
        }

        // Cleared so the negative-flow warning can appear once in this run.
        warnedNegativeFlow = false;
    }

    @SuppressWarnings("SameParameterValue")
    protected void initializeState(TimeStep timeStep, boolean onOrOff) {
        Subbasin subbasin = getSubbasin();
        ElementState elementState = subbasin.getElementState();
        // The flag reaches the element state and each cell before the transform is checked. A
        // missing transform or baseflow therefore throws after those have already changed.
        elementState.applyWithFlag(timeStep, onOrOff);
        for (BasinBase element : elements.getCells()) {
            element.applyFlag(onOrOff);
        }
        Transform transform = subbasin.getTransform();
        if (transform == null) {
            throw new ModelException2("Transform is not defined in GriddedSubbasin.initializeState");
        }
        transform.applyState(timeStep, onOrOff);

        BaseflowState baseflow = subbasin.getBaseflow();
        if(baseflow != null) {
            baseflow.applyState(onOrOff);
        } else {
            throw new ModelException2("Baseflow is not defined in GriddedSubbasin.initializeState()");
        }
    }

    /**
     * For the 2D diffusion wave, the transform supplies the cumulative error for the step and
     * takes it back as its runoff value. Otherwise the result is the sum of the cells' channel
     * routing values.
     */
    protected double computeFlow(TimeStep timeStep) {
        double errorRate = 0.;
        TransformMethod transformMethod = getSubbasin().getTransformMethod();
        List<BasinBase> elements = this.elements.getCells();
        if (transformMethod == TransformMethod.TWO_D_DIFFUSION_WAVE) {
            BasinParameters subbasinModel = (BasinParameters) getSubbasin().getTransform();
            errorRate = subbasinModel.getCumulativeError(timeStep);
            subbasinModel.applyRunoffValue(timeStep, errorRate);
        } else {
            for (BasinBase element : elements) {
                errorRate += element.getChannelRoutingValue();
            }
        }
        return errorRate;
    }

    public void writeState(SimulationStatus status, ParameterValue parameterType) {
        // Each cell writes its own state with the same status and parameter type.
        for (BasinBase element : elements.getCells()) {
            element.writeState(status, parameterType);
        }
    }

    /** Adjusts the losses of the cells, which the subbasin's loss method accounts for. */
    public void setLossAdjustment(CalibrationVariable loss, ParameterValue efficiency) {
        getSubbasin().getLossRate().setLossAdjustment(loss, efficiency);
    }

    /**
     * Ends the run: writes out what the cells' precipitation deviation series and the subbasin's
     * incremental precipitation still buffer, and finishes the snow method's series as the bands'
     * set does (BasinElementSet.finishRun).
     */
    public void finish() {
        getPrecipSeries().finishWrite();
        getMetData().getIncrementalPrecip().finishWrite();
        getMetData().getPrecipComponent().fillSeries(getSubbasin().getUnitSystem());
        getSubbasin().getElementState().terminate();
    }

    public void advanceTime(TimeStep timeStep) {
        // Meteorology and the day of year are advanced before the cells, so each cell's applyStep
        // sees the new step.
        getMetData().applyTimeStep(timeStep);
        getSubbasin().getElementState().applyDayOfYear(timeStep);
        for (BasinBase element : elements.getCells()) {
            element.applyStep(timeStep);
        }

        Transform transform = getSubbasin().getTransform();
        // For the 2D diffusion wave, the boundaries are finished after every cell has moved to the
        // step.
        if (transform.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            ((BasinParameters) transform).finishBoundaries(timeStep);
        }
    }

    protected int printState(PrintWriter printWriter) {
        Subbasin subbasin = getSubbasin();
        // Writes the loss and transform methods, each cell's report and the baseflow details, and
        // ends with "End:". readStateRecords reads back the LossMethod and End keys.
        printWriter.println("  Loss method: " + subbasin.getLossRate().getLossRateType());
        printWriter.println("  Transform method: " + subbasin.getTransform().getTransformMethod());
        int count = elements.getCells().size();
        for (int i = 0; i < count; i++) {
            elements.getCells().get(i).writeReport(printWriter);
        }
        BaseflowState baseflow = subbasin.getBaseflow();
        if(baseflow != null) {
            baseflow.writeDetails(printWriter);
        }
        printWriter.println("End:");

        // Always 0.
        return 0;
    }

    /**
     * Reads records in order and skips any already marked used. LossMethod must match the current
     * loss type, ignoring case; otherwise error 40504 is shown once and -1 is returned, leaving
     * later records unread. TransformMethod is consumed without a check.
     */
    protected int readStateRecords(List<ParsedLine> records) {
        int count = records.size();
        int elementCount = elements.getCells().size();

        Subbasin model = getSubbasin();

        int row = -1;
        int column = -1;
        Vector<ParsedLine> elementRecords = new Vector<>();
        for (int i = 0; i < count; i++) {
            ParsedLine record = records.get(i);
            if (record.used)
                continue;
            // Any key that is not recognised is buffered for the current grid cell.
            if (record.key.compareToIgnoreCase("LossMethod") == 0) {
                record.used = true;
                if (record.value.equalsIgnoreCase(model.getLossRate().getLossRateType().toString()) == false) {
                    Object[] arguments = new Object[1];
                    arguments[0] = model.getName();
                    String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 40504, arguments);
                    reportErrorOnce(msg);
                    return -1;
                }
            } else if (record.key.equalsIgnoreCase("TransformMethod")) {
                record.used = true;
            } else if (record.key.equalsIgnoreCase("GridCell")) {
                record.used = true;
                elementRecords.clear();
                int indexStart = record.value.indexOf(",");
                row = Integer.parseInt(record.value.substring(0, indexStart));
                column = Integer.parseInt(record.value.substring(indexStart + 1));

            } else if (record.key.compareToIgnoreCase("EndGridCell") == 0) {
                record.used = true;
                BasinBase element;
                for (int j = 0; j < elementCount; j++) {
                    element = elements.getCells().get(j);
                    if (!element.isOutputWritten() && element.getRow() == row && element.getColumn() == column) {
                        element.writeList(elementRecords);
                        break;
                    }
                }
            } else if (record.key.compareToIgnoreCase("Baseflow") == 0) {
                record.used = true;
                /* Call the reader for the baseflow component
                 */
                BaseflowState baseflow = model.getBaseflow();
                if(baseflow != null) {
                    // The baseflow reader receives the whole record list along with this record's
                    // value.
                    baseflow.readCommand(record.value, records);
                }
            } else if (record.key.compareToIgnoreCase("End") == 0) {
                record.used = true;
            } else {
                elementRecords.add(record);
            }
        }

        // 0 unless the loss method did not match.
        return 0;
    }

    protected void updateComponents(TimeStep timeStep) {
        Subbasin subbasin = getSubbasin();
        SubbasinMet subbasinMet = subbasin.getMet();
        Canopy canopy = subbasin.getCanopy();
        ElementState elementState = subbasin.getElementState();
        ComponentSource subbasinSurface = subbasin.getSurface();
        HydrologyEvent loss = subbasin.getLossRate();
        Transform transform = subbasin.getTransform();
        BaseflowState baseflow = subbasin.getBaseflow();
        AbstractErosion erosion = subbasin.getErosion();

        // Each component starts the step before the per-cell loop.
        subbasinMet.applyTimeStep(timeStep);
        canopy.applyTimeStep(timeStep);
        elementState.applyChange(timeStep);
        subbasinSurface.updateTimeStep(timeStep);
        loss.onTimeStep(timeStep);
        transform.refreshTimeStep(timeStep);

        // Clears the component lists and accumulators, so the loop below fills them only for this
        // step.
        resetAccumulators();

        // loop for the elements
        double outflowTotal = 0.;
        BasinBase element;
        int elementCount = elements.getCells().size();
        for (int i = 0; i < elementCount; i++) {
            element = elements.getCells().get(i);

            // Sums the cells' channel routing values; the transform receives the total after the
            // loop.
            outflowTotal += element.getChannelRoutingValue();

            subbasinMet.applyBasinElement(element);
            canopy.registerElement(element);
            elementState.registerElement(element);
            subbasinSurface.registerElement(element);
            loss.registerElement(element);
            baseflow.registerElement(element);
            if (erosion != null) {
                erosion.registerElement(element);
            }
        }
        // The finishing calls run only after every cell has been registered with every component.
        subbasinMet.applyReset(timeStep);

        canopy.finishTimeStep(timeStep);
        elementState.addElementChange(timeStep);
        subbasinSurface.prepareStep(timeStep);
        loss.updateSeries(timeStep);
        transform.applyRunoffValue(timeStep, outflowTotal);
        baseflow.addFlowAccumulation(timeStep);
        if (erosion != null) {
            erosion.addTimeStep(timeStep);
        }
    }

    /**
     * Sets the same precipitation, scaled by the cell area, on each element.
     *
     * @param quantity The precipitation value to apply.
     */
    public void applyScale(double quantity) {
        // Set all elements to the same quantity
        double result = quantity * getSubbasin().getScale();
        for (BasinBase element : elements.getCells()) {
            element.setPrecipitation(result);
        }
    }


    /**
     * Read the values from a GriddedPrecipData store for a time step, apply the scale factor.
     *
     * @param precipData The source of precipitation data.
     * @param timeWindow A description of the time for the event.
     * @return Zero.
     */
    public int applyGridValues(PrecipMethod precipData, TimeStep timeWindow) {
        // A repeated step returns at once, so its grid is not evaluated twice.
        if (timeWindow.equals(lastTime)) {
            return 0;
        }
        int returnValue = 0;
        double cellArea = getSubbasin().getScale();

        int missingValueCount = 0;
        int negativeValueCount = 0;
        List<BasinBase> cells = elements.getCells();
        // The cells and the evaluated values share the same index, so value i belongs to cell i.
        BasinBase[] toArray = getElementList().toArray(new BasinBase[0]);
        // All cells are evaluated in one call, each through its Element2.
        double[] evaluated = precipData.evaluateAll(Arrays.stream(toArray).map(BasinBase::getElement).toArray(Element2[]::new), timeWindow);
        for (int i = 0; i < toArray.length; i++) {
            double value = evaluated[i];
            // Defined negative values are counted and set to 0. Undefined values also set 0 but
            // count as missing.
            if (FileUtil.isDefinedValue(value)) {
                double result = value;
                if (result < 0) {
                    result = 0.;
                    ++negativeValueCount;
                }
                toArray[i].setPrecipitation(result * cellArea);
            } else {
                toArray[i].setPrecipitation(0.);
                ++missingValueCount;
            }
        }

        // With meteorology inactive, missing values are an error and stop the step. Otherwise they
        // give a one-time warning, and only when the run count is 1.
        if (missingValueCount > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(missingValueCount);
            args[1] = Integer.toString(cells.size());
            args[2] = timeWindow.getLabel();
            args[3] = getSubbasin().getName();
            Project2 p = getProject();
            if (!p.getMeteorology().isActive()) {
                ErrorProcessor.notifyError(40516, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            if (p.getRunCount() == 1) {
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40503,
                        args);
                reportErrorOnce(msg);
            }
        }
        if (negativeValueCount > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(negativeValueCount);
            args[1] = Integer.toString(cells.size());
            args[2] = timeWindow.getLabel();
            args[3] = getSubbasin().getName();
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40514, args);
            reportErrorOnce(msg);
        }
        // The cells' area-weighted precipitation is the subbasin's precipitation of the step.
        double depth = Arrays.stream(toArray)
                .mapToDouble(cell -> cell.getPrecipitation() * cell.getCellArea()).sum()
                / (scaleFactor.value() * elements.getTotalCellValue());
        getMetData().getIncrementalPrecip().setValueAfter(timeWindow, depth);
        getSubbasin().getPrecipIncrement().setValueAfter(timeWindow, depth);
        // Recorded only after the values are applied, so a step that threw is evaluated again on
        // the next call.
        lastTime = timeWindow;
        return returnValue;
    }

    public int applyRainfall(TimeStep timeWindow) {
        double value;

        EtMethod evapData = getMetData().getEvapMethod();
        // The ET is computed once for the subbasin, and the same value is handed to every cell.
        evapData.computeForUnit(timeWindow);
        value = evapData.getLastEt();

        return checkNegativeFlow(value);
    }

    /**
     * A negative result from any cell gives one warning per run, and the loop still sets the value
     * on the remaining cells. The method always returns 0.
     */
    private int checkNegativeFlow(double value) {
        int flag = 0;
        int elementCount = elements.getCells().size();
        for (int i = 0; i < elementCount; i++) {
            flag = elements.getCells().get(i).setEvapValue(value);
            if (flag < 0 && warnedNegativeFlow == false) {
                Object[] arguments = new Object[1];
                arguments[0] = this.getName();
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40505, arguments);
                reportErrorOnce(msg);
                warnedNegativeFlow = true;
            }
        }
        return 0;
    }

    /**
     * Acumulate the gridded results and save them with statistical parameters.
     *
     * @return 0 if succeeded, less than zero if fail.
     */
    protected int computeStatistics(TimeStep timeWindow) {
        // Clears the component lists before any cell runs, so each component sees only this step's
        // cells.
        resetAccumulators();

        double deficitTotal = 0.;
        double cumulativeDeficitTotal = 0.;
        double deficitRateTotal = 0.;
        double depthTotal = 0.;
        double depthVarianceAccum = 0.;

        double result;
        double area;
        double flow;
        double deficit;
        int status;
        BasinBase element;

        int step = timeWindow.getIndex();
        int elementCount = elements.getCells().size();
        for (int i = 0; i < elementCount; i++) {
            element = elements.getCells().get(i);
            // The snow method's list was emptied above: each cell joins it before it computes, as
            // the bands do (BasinElementSet.prepareStep), so its report is taken in registerElement.
            getSubbasin().getElementState().registerElement(element);
            status = element.runStep(timeWindow);
            // A failing cell stops the loop before finalizeTimeStep, so the components are left
            // without their end-of-step call.
            if (status < 0) {
                return status;
            }

            // Only the gridded RHEM erosion method needs the step index on each cell.
            if (getSubbasin().getErosionMethodType().equals(ErosionMethodType.GRIDDED_RHEM)) {
                element.setErosionStep(step);
            }

            area = element.getCellArea();
            flow = element.getWaterDepth();

            // Accumulates area-weighted sums of the depth and of its square; together they give
            // the mean and variance below.
            depthTotal += flow * area;
            depthVarianceAccum += flow * flow * area;

            // The deficit sums grow only from cells whose loss method is deficit and constant.
            if (element.getLossMethod().getLossRateType().equals(LossMethod.DEFICIT_CONSTANT)) {

                deficit = element.getDeficit();
                deficitTotal += deficit * area;

                flow = element.getCumulativeDeficit();
                cumulativeDeficitTotal += flow * area;

                flow = element.getDeficitRate();
                deficitRateTotal += flow * area;
            }

            registerElement(element);
        }

        result = scaleFactor.value() * elements.getTotalCellValue();

        Subbasin subbasin = getSubbasin();
        // area weighted standard deviation of the depth
        double meanDepth = depthTotal / result;
        double depthError = (depthVarianceAccum / result) - (meanDepth * meanDepth);
        // Values at or below 1e-6, including small negatives from rounding, give a deviation of 0.
        if (depthError > 1.e-06) {
            depthError = Math.pow(depthError, 0.5);
        } else {
            depthError = 0.;
        }

        // The loss method receives the area-weighted mean cumulative deficit as storage and the
        // mean deficit rate as outflow.
        subbasin.getLossRate().updateStorage(cumulativeDeficitTotal / result, timeWindow);
        subbasin.getLossRate().addOutflow(deficitRateTotal / result, timeWindow);
        /*
         *Tell all the elements that the time step is ended
         */
        finalizeTimeStep(timeWindow);

        // The deviation is written only when every cell ran.
        getPrecipSeries().setValueAfter(timeWindow, depthError);
        return 0;
    }

    /**
     * Called at the start of both updateComponents and computeStatistics.
     */
    private void resetAccumulators() {
        Subbasin basinElement = getSubbasin();

        /* Setup components, clear arrays and lists
         */

        basinElement.getMet().loadResources();
        // Erosion is flushed only when the subbasin has an erosion element.
        basinElement.getCanopy().resetAccumulator();
        basinElement.getElementState().clearHandler();
        basinElement.getSurface().resetAccumulator();
        basinElement.getLossRate().clearSeries();
        if (basinElement.getErosion() != null) {
            basinElement.getErosion().flush();
        }
    }

    private void registerElement(BasinBase element) {
        Subbasin basinElement;
        basinElement = getSubbasin();
        /*
         * Tell each component the element is finished so it can update internal arrays or summary data.
         */
        basinElement.getMet().registerElement(element);
        // The other components take the cell back out of their lists.
        basinElement.getCanopy().removeElement(element);
        basinElement.getElementState().removeElement(element);
        basinElement.getSurface().removeElement(element);
        basinElement.getLossRate().removeElement(element);
        if (basinElement.getErosion() != null) {
            basinElement.getErosion().removeElement(element);
        }
    }

    private void finalizeTimeStep(TimeStep timeStep) {
        Subbasin basinElement = getSubbasin();

        /* Tell each component the time step is finished
        */

        basinElement.getMet().applyUpdate(timeStep);
        // Erosion is told only when the subbasin has an erosion element.
        basinElement.getCanopy().removeTimeStep(timeStep);
        basinElement.getElementState().removeElementChange(timeStep);
        basinElement.getSurface().finishStep(timeStep);
        basinElement.getLossRate().applyTimeStep(timeStep);
        if (basinElement.getErosion() != null) {
            basinElement.getErosion().removeTimeStep(timeStep);
        }
    }

    void assignElementIndices(SpatialVariable elementValue) {
        int index = 0;
        // Indexes start at 0 and follow the cell set order, the same order getCells returns.
        for (BasinBase element : getElementList()) {
            element.writeSpatialValue(elementValue, index++);
        }
    }

    /**
     * Raising any of these flags makes the next beginRun rebuild the cells; a complete build
     * clears all of them.
     */
    public void setNeedsScaling(boolean needsScaling) {
        this.needsScaling = needsScaling;
    }

    public void setNeedsRebuild(boolean needsRebuild) {
        this.needsRebuild = needsRebuild;
    }

    public void setNeedsInfiltrationUpdate(boolean needsInfiltrationUpdate) {
        this.needsInfiltrationUpdate = needsInfiltrationUpdate;
    }

    public void setNeedsRoutingUpdate(boolean needsRoutingUpdate) {
        this.needsRoutingUpdate = needsRoutingUpdate;
    }

    public void setNeedsSurfaceUpdate(boolean needsSurfaceUpdate) {
        this.needsSurfaceUpdate = needsSurfaceUpdate;
    }

    public void setNeedsLossUpdate(boolean needsLossUpdate) {
        this.needsLossUpdate = needsLossUpdate;
    }

    public void setNeedsTransformUpdate(boolean needsTransformUpdate) {
        this.needsTransformUpdate = needsTransformUpdate;
    }

    public void setNeedsErosionUpdate(boolean needsErosionUpdate) {
        this.needsErosionUpdate = needsErosionUpdate;
    }

    /**
     * Prepare the element time series used by the gridded subbasin.
     *
     * @return int A negative value on failure.
     */
    protected int initializeRun() {
        Subbasin basin = getSubbasin();
        int returnValue = 0;
        int interval = basin.getUnitSystem();

        // Set the time series up for output
        getPrecipSeries().applyOutputUnitSystem(interval);

        // Initialize component series
        returnValue = basin.getElementState().getLength();
        if (returnValue < 0) {
            return returnValue;
        }

        returnValue = basin.getLossRate().computeVolume();
        if (returnValue < 0) {
            return returnValue;
        }

        basin.getCanopy().updateTimeStep();
        basin.getSurface().updateSeries();
        Transform transform = basin.getTransform();
        // The transform's store takes the project interval as its time step.
        transform.getStore().setTimeStep(getProject().getInterval());

        // For the 2D diffusion wave, each mesh connection also sets up its series at the project
        // interval.
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(basin.getTransformMethod())) {
            BasinParameters subbasinModel = (BasinParameters) transform;
            for (TwoDConnection connector : subbasinModel.getMesh().getConnections()) {
                connector.initSeries(getProject().getInterval());
            }
        }
        // This is the loss method's value, which may be positive.
        return returnValue;
    }

    // A cell without coordinates gets a location built from its grid identifier.
    private GridCell fillMissingLocation(GridCell cell) {
        // The cell is kept as read unless either coordinate is NaN.
        if (!Double.isNaN(cell.getLocation().getX()) && !Double.isNaN(cell.getLocation().getY())) {
            return cell;
        }
        // The new location is built from a copy of the cell's grid identifier and the subbasin's
        // latitude and longitude in degrees. All such cells therefore share one point, while area
        // and distance are kept.
        GridIdentifier gridIdentifier = GridIdentifier.copyOf((GridIdentifier) cell.getCell());
        Element2 newLocation = hms.model.GridCell.builder()
                .withIdentifier(gridIdentifier)
                .withElement(subbasin.getLatitude().getDegrees())
                .withLowerValue(subbasin.getLongitude().getDegrees()).build();

        return GridCell.newBuilder()
                .withElement(newLocation)
                .withArea(cell.getArea())
                .withDistance(cell.getDistance()).build();
    }

    private void reportErrorOnce(String error) {

        // Matching is on the full formatted text; a message already in the set is not shown again
        // until reset.
        if (!reportedErrors.contains(error)) {
            ErrorProcessor.notifyError(error, ErrorDestination.DISPLAYLIST);
            reportedErrors.add(error);
        }
    }


}
