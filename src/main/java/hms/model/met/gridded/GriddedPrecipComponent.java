/*
 * Gridded precipitation for a meteorologic model. The method names a precipitation grid record in
 * the project registry, or builds one from a DSS file name and pathname parts, and keeps the
 * lookup in cachedGrid. For each time step, evaluateAt and evaluateAll sample the grid over a
 * window shifted by timeStepOffset. They pass the sample through a bias adjuster and average the
 * cells that cell indices pick for each element. When storm-center coordinates are in use, the
 * cell indices and the bias adjuster are offset by the user center minus the grid location.
 * resetAll must run before evaluation so that the offset and the storm-center locator are in
 * place. Changes to the grid, time shift, flag, center or bias grid are pushed to registered
 * listeners.
 */
package hms.model.met.gridded;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.Strings;
import hms.util.ParsedLine;
import hms.model.basin.BasinElement2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.DataSourceFactory;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Provides TimeShiftable through setTimeShiftMethod, getTimeShiftType and getTimeShift, all three
 * backed by the interpolation field.
 */
public class GriddedPrecipComponent extends PrecipMethod implements hms.model.met.TimeShiftable {
    private final hms.model.TextParameter precipGrid;
    /**
     * Last registry record looked up for precipGrid; getCachedGrid reuses it only while its name
     * still matches the current grid name under the data collator.
     */
    private hms.model.data.grid.TimeStamp cachedGrid = null;
    /**
     * Listener tied to the registry grid named by precipGrid; it is released whenever the name
     * changes or the method is disposed.
     */
    private ComputerInvalidator dataListener;
    /**
     * Receives the DSS file name and pathname parts directly, kept in step with the dssFileName
     * and pathname fields.
     */
    private final GriddedData griddedData = new GriddedData();
    /**
     * Grid sampled for the last shifted time window; both evaluate methods reuse it while the
     * window's start and end match exactly.
     */
    private hms.model.data.TimeWindow interpolator;

    private boolean useCoordinates;
    private StormCenterLocator coordinateCache;
    private final hms.model.ModelParameter centerXParam;
    private final hms.model.ModelParameter centerYParam;
    /**
     * Built lazily by getCenterGrid and disabled, rather than cleared, so the next call rebuilds
     * it; volatile so the unlocked fast-path read sees the latest instance.
     */
    private volatile hms.model.CellIndexCache centerGrid;
    private String biasGridName;
    /**
     * Same lazy build and disable pattern as centerGrid, built by getBiasGrid.
     */
    private volatile SpatialAdjuster biasGrid;

    private hms.model.data.timeshift.TimeShiftMethod interpolation;
    protected String dssFileName;
    protected String pathnameAPart;
    protected String pathnameBPart;
    protected String pathnameCPart;
    protected String pathnameFPart;

    private static final Logger logger35 = Logger.getLogger(GriddedPrecipComponent.class.getName());
    /**
     * Shift in minutes captured by resetAll from getTimeShift; it stays fixed until the next
     * reset.
     */
    private int timeStepOffset;

    /**
     * New methods start with no time shift, and both center coordinates use the owning model's
     * unit system.
     */
    GriddedPrecipComponent(hms.model.met.MetModel forg){
        super(forg);
        precipGrid = new hms.model.TextParameter(precipGridTemplate);
        interpolation = hms.model.data.timeshift.TimeShiftMethod.create(hms.model.data.timeshift.TimeShiftType.NONE);
        int pref = forg.getUnitSystem();
        centerXParam = new hms.model.ModelParameter(centerXTemplate, pref);
        centerYParam = new hms.model.ModelParameter(centerYTemplate, pref);
        dataListener = null;
    }

    GriddedPrecipComponent(GriddedPrecipComponent source, hms.model.met.MetModel model) {
        super(source, model);
        // The grid name and center parameters are copied into new parameter objects, while the
        // time-shift method object is shared with the source.
        this.precipGrid = new hms.model.TextParameter(source.precipGrid);
        this.interpolation = source.interpolation;
        this.useCoordinates = source.useCoordinates;
        this.centerXParam = new hms.model.ModelParameter(source.centerXParam);
        this.centerYParam = new hms.model.ModelParameter(source.centerYParam);
        this.biasGridName = source.biasGridName;
        this.dssFileName = source.dssFileName;
        this.pathnameAPart = source.pathnameAPart;
        this.pathnameBPart = source.pathnameBPart;
        this.pathnameCPart = source.pathnameCPart;
        this.pathnameFPart = source.pathnameFPart;

        String name = this.precipGrid.getText();
        // The DSS location is pushed into griddedData only when there is no grid name and all four
        // pathname parts are present, because a named grid takes its data from the registry
        // instead.
        if ((name == null || name.length() < 1)
                && source.dssFileName != null
                && source.pathnameAPart != null
                && source.pathnameBPart != null
                && source.pathnameCPart != null
                && source.pathnameFPart != null) {
            this.griddedData.setDSSFileName(this.dssFileName);
            this.griddedData.setGriddedPathnameParts(this.pathnameAPart, this.pathnameBPart, this.pathnameCPart, this.pathnameFPart);
        }
        dataListener = null;
        // A listener is attached only if the registry holds a precipitation grid under this name,
        // so a copy naming a missing grid gets no listener.
        if (name != null && name.length() > 0) {
            CropGrid grid = ProjectDataRegistry.getGridData().getGrid(name, DataType.PRECIPITATION);
            if (grid != null) {
                dataListener = new ComputerInvalidator(this, grid);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disabling the center and bias caches, rather than nulling them, makes any later getter
        // rebuild them.
        Optional.ofNullable(this.dataListener).ifPresent(ComputerInvalidator::release);
        this.dataListener = null;
        Optional.ofNullable(this.centerGrid).ifPresent(hms.model.CellIndexCache::disable);
        Optional.ofNullable(this.biasGrid).ifPresent(SpatialAdjuster::disable);
    }

    public void setParameters(List<ParsedLine> parms) {
        // The dirty flag is off while the lines are applied, so the setters below do not each mark
        // the method modified, and it is turned back on at the end.
        setDirty(false);

        for (ParsedLine pl : parms) {
            // Lines already consumed by another reader are skipped, and each matched line is
            // marked used so later readers skip it. Keys are compared ignoring case.
            if (pl.used) {
                continue;
            }
            if (pl.key.compareToIgnoreCase("PrecipGridName") == 0) {
                setPrecipGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("GriddedPrecipFilename") == 0) {
                setDssFileName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("GriddedPrecipPath") == 0) {
                setGriddedPathname(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("MissingRecordAction") == 0) {
                // accepted but ignored
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("End") == 0) {
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("BiasGridName") == 0) {
                setBiasGridName(pl.value);
                pl.used = true;
            } else {
                hms.ParameterValue value = new hms.ParameterValue();
                // Remaining keys are resolved as parameter names. Either center coordinate alone
                // turns on coordinate mode.
                switch (GriddedPrecipParameter.fromName(pl.getKey())) {
                    case CENTER_X_COORD:
                        value.parse(pl.getValue(), 2);
                        setCenterX(value.toString());
                        useCoordinates = true;
                        pl.setUsed(true);
                        break;
                    case CENTER_Y_COORD:
                        value.parse(pl.getValue(), 2);
                        setCenterY(value.toString());
                        useCoordinates = true;
                        pl.setUsed(true);
                        break;
                }
            }
        }

        // The time-shift method is read from the whole list, including lines consumed above.
        interpolation = hms.model.data.timeshift.TimeShiftMethod.readFrom(parms);
        // Runs after all lines are applied, so a file name and path given in any order are in
        // place before a grid record is built. It does nothing if a grid name was read.
        storeGridRecord();
        setDirty(true);
    }

    @Override
    public PrecipMethodType getMethodType() {
        return PrecipMethodType.GRIDDED_PRECIP;
    }

    @Override
    public boolean isStormBased() {
        return false;
    }

    public synchronized String getPrecipGridName() {
        String name = precipGrid.getText();
        // Only an empty name, not a null one, triggers storeGridRecord here. The value returned is
        // the name read before that call.
        if (name != null && name.length() == 0) {
            storeGridRecord();
        }
        return name;
    }

    public synchronized void updateBasinStatus(boolean b) {
        // The flag argument is not read; the default source follows only the model's missing-data
        // setting: zero when missing data defaults, otherwise undefined.
        if (getModel().isMissingDataToDefault()) {
            hms.model.basin.BasinBase.setDefaultVariableSource(hms.model.data.SetDataMode.zero);
        } else {
            hms.model.basin.BasinBase.setDefaultVariableSource(hms.model.data.SetDataMode.undefined);
        }
    }

    protected boolean hasValidBasin() {
        return this.getModel().isMissingDataToDefault();
    }

    public @Deprecated void setDssFileName(String name) {
        dssFileName = name;
        griddedData.setDSSFileName(dssFileName);
    }

    public String getGridName() {
        return getName();
    }

    public void setGridName(String name) {
        setName(name);
    }

    @Override
    public void setName(String name) {
        setPrecipGridName(name);
    }

    @Override
    public String getName() {
        return getPrecipGridName();
    }

    @Override
    public DataType getGridType() {
        return DataType.PRECIPITATION;
    }

    /**
     * Objects.equals makes a repeated name, including null to null, a no-op that sends no
     * notification.
     */
    public synchronized void setPrecipGridName(String newName) {
        //check if there is actually a change
        if (Objects.equals(precipGrid.getText(), newName))
            return;

        precipGrid.setText(newName);
        // Dropping the cached record and invalidating the storm-center locator forces both to be
        // rebuilt from the new grid on next use.
        cachedGrid = null;
        Optional.ofNullable(dataListener).ifPresent(ComputerInvalidator::release);
        getCoordinateCache().invalidate();
        // A new listener is attached only when the registry knows the new name as a precipitation
        // grid.
        CropGrid grid = ProjectDataRegistry.getGridData().getGrid(newName, DataType.PRECIPITATION);
        if (grid != null) {
            dataListener = new ComputerInvalidator(this, grid);
        }
        notifyPrecipGridChanged();
    }

    /**
     * Splits a full DSS pathname into its A, B, C and F parts. The D and E parts are discarded.
     */
    public @Deprecated void setGriddedPathname(String pathname) {
        DSSPathname dp = new DSSPathname();
        dp.setPathnameParts(pathname);
        pathnameAPart = dp.aPart();
        pathnameBPart = dp.bPart();
        pathnameCPart = dp.cPart();
        pathnameFPart = dp.fPart();
        // An empty part becomes a single space, so validate treats it as set, and storeGridRecord
        // and buildDssPathname receive a non-empty part.
        if (pathnameAPart.length() == 0) {
            pathnameAPart = " ";
        }
        if (pathnameBPart.length() == 0) {
            pathnameBPart = " ";
        }
        if (pathnameCPart.length() == 0) {
            pathnameCPart = " ";
        }
        if (pathnameFPart.length() == 0) {
            pathnameFPart = " ";
        }
        griddedData.setGriddedPathnameParts(pathnameAPart, pathnameBPart, pathnameCPart, pathnameFPart);
    }

    @Override
    public synchronized void setTimeShiftMethod(hms.model.data.timeshift.TimeShiftMethod method) {
        // Setting an equal method is a no-op, so listeners are told only on a real change.
        if(interpolation.equals(method)) return;
        interpolation = method;
        notifyInterpolationChanged();
    }

    @Override
    public hms.model.data.timeshift.TimeShiftType getTimeShiftType() {
        return interpolation.getMethod();
    }

    @Override
    public LocalDateTime getVariable() {
        return getCachedGrid().getFirstTime().toLocalDateTime();
    }

    @Override
    public synchronized int getTimeShift() {
        // The minutes depend on both the project and the cached grid record, which is why resetAll
        // recomputes them each run.
        return interpolation.computeMinutes(getProject(), getCachedGrid());
    }

    public synchronized void setUseCoordinates(boolean b) {
        if(useCoordinates != b) {
            useCoordinates = b;
            notifyUseCoordinatesChanged();
        }
    }

    public synchronized boolean isUseCoordinates() {
        return useCoordinates;
    }

    public synchronized void setCenterX(String x) {
        setStringValue(centerXParam, x);
    }

    public synchronized hms.ParameterValue getCenterX() {
        return new hms.ParameterValue(centerXParam.getParams());
    }

    public synchronized void setCenterY(String y) {
        setStringValue(centerYParam, y);
    }

    public synchronized hms.ParameterValue getCenterY() {
        return new hms.ParameterValue(centerYParam.getParams());
    }

    public synchronized String getBiasGridName() {
        return biasGridName;
    }

    public synchronized void setBiasGridName(String name) {
        // The old adjuster is disabled so getBiasGrid rebuilds. The stored name is the registry
        // grid's own name, or null if no precipitation-normal grid matches; a null name makes
        // getBiasGrid build a CancelFlag.
        if (!Objects.equals(biasGridName, name)) {
            Optional.ofNullable(biasGrid).ifPresent(SpatialAdjuster::disable);
            CropGrid g = ProjectDataRegistry.getGridData().getGrid(name, DataType.PRECIPITATION_NORMAL);
            biasGridName = (g != null) ? g.getName() : null;
            notifyBiasGridChanged();
        }
    }

    @Override
    public hms.ParameterValue getParameterValue(hms.model.Parameter<?> p) {
        hms.model.Descriptor o = p.getOwner();
        if(GriddedPrecipParameter.CENTER_X_COORD.equals(o)) return getCenterX();
        if(GriddedPrecipParameter.CENTER_Y_COORD.equals(o)) return getCenterY();

        // Only the two center coordinates are readable through this path; any other parameter
        // fails.
        throw new IllegalStateException("Parameter not recognized.");
    }

    @Override
    public int setParameterText(hms.model.Parameter<?> param, String text) {
        // The grid-name parameter is text and is routed to setPrecipGridName, counting one change.
        // Any other parameter's text is parsed as a number.
        if (param.getOwner().equals(GriddedPrecipParameter.PRECIPITATION_GRID)) {
            setPrecipGridName(text);
            return 1;
        }
        return setParameterValue(param, new HecDouble(text));
    }

    @Override
    public int setParameterValue(hms.model.Parameter<?> param, HecDouble value) {
        int i = super.setParameterValue(param, value);
        // The count from the superclass gets one more for a center coordinate. Any other
        // gridded-precip parameter, such as the grid name, throws.
        if(param.getOwner() instanceof GriddedPrecipParameter g) {
            switch (g) {
                case CENTER_X_COORD:
                    centerXParam.checkValue(value);
                    i++;
                    break;
                case CENTER_Y_COORD:
                    centerYParam.checkValue(value);
                    i++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + g);
            }

            // Both caches hold offsets derived from the center, so a new center value forces them
            // to rebuild.
            Optional.ofNullable(centerGrid).ifPresent(hms.model.CellIndexCache::disable);
            Optional.ofNullable(biasGrid).ifPresent(SpatialAdjuster::disable);
        }

        return i;
    }

    @Override
    public synchronized PrecipEvent createSeries(hms.model.met.SubbasinMet basin) {
        // Any failure building the series is reported as error 20125 naming the subbasin, and null
        // is returned instead of throwing.
        try {
            PrecipEvent gp = new GriddedPrecipitation(getUnitSystem(), basin);
            gp.setLastModified(getModifiedTime());

            return gp;
        } catch (Exception e) {
            Object[] args = new Object[1];
            args[0] = basin.getName();
            ErrorProcessor.notifyError(20125, args,
                    ErrorLevel.ERROR
                    , ErrorDestination.DISPLAYLIST);
            return null;
        }
    }

    public synchronized PrecipEvent copyDataSet(PrecipEvent ppg,
                                                hms.model.met.SubbasinMet basin) {
        try {
            // The cast requires the given series to be a GriddedPrecipitation; otherwise the
            // exception becomes the same 20125 report and null.
            return new GriddedPrecipitation((GriddedPrecipitation) ppg,
                    basin);
        } catch (Exception e) {
            Object[] args = new Object[1];
            args[0] = basin.getName();
            ErrorProcessor.notifyError(20125, args,
                    ErrorLevel.ERROR
                    , ErrorDestination.DISPLAYLIST);
            return null;
        }
    }

    @Override
    public PrecipEvent createComputedSeries(PrecipEvent series, hms.model.met.SubbasinMet basin, hms.model.data.DataContext context) {
        return this.copyDataSet(series, basin);
    }

    @Override
    public void loadRecords(hms.model.data.DataSource2 dp) {
        String pg = precipGrid.getText();
        // A gage reference is added only for a non-empty grid name. In that case dp must not be
        // null.
        if (pg != null && pg.length() > 0)
            Objects.requireNonNull(dp).addItem(new hms.model.data.GageReference(dp, pg, DataType.PRECIPITATION));
    }

    @Override
    public void collectRecords(hms.model.data.DataSource2 dp) {
        super.collectRecords(dp);
        loadRecords(dp);
    }

    @Override
    public int replaceDataCategories(String oldName, String newName, DataType type) {
        int count = super.replaceDataCategories(oldName, newName, type);
        // Only a precipitation rename whose old name matches the current grid under the collator
        // is applied; it counts as one replacement.
        if (type.equals(DataType.PRECIPITATION) && hms.model.data.DataUtil.getCollator().equals(getPrecipGridName(), oldName)) {
            setPrecipGridName(newName);
            count += 1;
        }
        return count;
    }

    @Override
    public int assignPrecip(List<hms.model.basin.Subbasin> basinList, hms.model.TimeStep timeWindow) {
        // Nothing is assigned unless at least one subbasin is flagged.
        if (!anyFlagged(basinList))
            return 0;

        int i = 0;
        for (hms.model.basin.Subbasin b : basinList) {
            if(b.isGridded()) {
                // Only gridded subbasins apply grid values. The first nonzero result stops the
                // loop and is returned.
                i = b.getGridCells().applyGridValues(this, timeWindow);
            }
            if (i != 0)
                return i;
        }
        return i;
    }

    @Override
    public GridInfo getGridInfo() {
        // A grid info held by the superclass takes priority over the record's own.
        GridInfo temp = super.getGridInfo();
        if (temp != null)
            return temp;

        TimeStamp cp = getCachedGrid();
        if (cp == null)
            return null;
        GridInfo result = cp.getGridInfo();
        // A missing grid info is only a warning (20138); null is still returned to the caller.
        if (result == null) {
            Object[] args = new Object[1];
            args[0] = cp.getName();
            ErrorProcessor.notifyError(20138, args,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return result;
    }

    @Override
    public void setInterval(int interval) {
        // The given value is used as the decimal count for both center coordinates.
        centerXParam.setDecimals(interval);
        centerYParam.setDecimals(interval);
    }

    @Override
    public int validate(List<hms.model.met.SubbasinMet> basins) {
        int i = 0;

        String text = precipGrid.getText();
        // With no grid name and every pathname part null or empty, there is no data source at all:
        // error 20135.
        if ((text == null || text.length() == 0) &&
                (pathnameAPart == null || pathnameAPart.length()==0) &&
                (pathnameBPart == null || pathnameBPart.length()==0) &&
                (pathnameCPart == null || pathnameCPart.length()==0) &&
                (pathnameFPart == null || pathnameFPart.length()==0)
                ){
            report(20135, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            i++;
        } else {
            TimeStamp cp = getCachedGrid();
            // getCachedGrid has already reported a failed lookup, so only the count is raised
            // here. A record not stored locally gets error 20137.
            if (cp == null) {
                i++;
            } else if (!cp.isStoredLocally()) {
                Object[] args = new Object[1];
                args[0] = text;
                report(20137, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                i++;
            }
        }

        // These coordinate and bias-grid checks report errors but do not add to the returned
        // count.
        if(useCoordinates) {
            if(!centerXParam.getParams().isDefined()) {
                report(20141, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            if(!centerYParam.getParams().isDefined()) {
                report(20142, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

            if(hasBiasGridName()) {
                // The bias grid's source path must be openable by GDAL, otherwise error 20144
                // names the path.
                String path = ProjectDataRegistry.getGridData().getGrid(biasGridName, DataType.PRECIPITATION_NORMAL).getSource().getPath();
                if(!app.raster.io2.GdalUtils.canOpen(path)) {
                    report(20144, new String[]{path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        return i + super.validate(basins);
    }

    @Override
    public void resetAll(List<hms.model.met.SubbasinMet> basinList) {
        super.resetAll(basinList);

        if(useCoordinates) {
            // The storm-center locator is built up front only when coordinates are used.
            coordinateCache = getCoordinateCache();
        }
        // The offset is fixed here, so every evaluation in the run shifts by the same minutes.
        timeStepOffset = getTimeShift();
        notifyTimeShift();
    }

    @Override
    public int fillTimeSeries(List<hms.model.met.SubbasinMet> basins,
                                String basinName) {
        int i = 0;
        // Only unflagged basins are processed; none left returns 0.
        basins = selectUnflagged(basins);
        if (!basins.isEmpty()) {
            i = processTimeSteps(basins);
        }
        return i;
    }

    /**
     * Process precipitation for all basins for all time steps.
     */
    private int processTimeSteps(List<hms.model.met.SubbasinMet> basinList) {
        Project2 project = getProject();
        // Without both a start and an end time no steps can be walked: error 20127 and -2.
        if (!project.getStartTime().isDefined() ||
                !project.getEndTime().isDefined()) {
            ErrorProcessor
                    .notifyError(20127,
                            new Object[0], ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
            return -2;
        } else {
            LocalDateTime end = project.getEndTime().getLocalDateTime();

            // Area statistics are computed step by step, from the first step until a step starts
            // at or after the end time. Any failure returns -1 before any series computation runs.
            for (hms.model.TimeStep step = hms.model.TimeStep.first(project);
                 step.getStart().isBefore(end); step = step.next()
            ) {
                int i = getDepth(basinList, step);

                if (i < 0)
                    return -1;
            }

            // After all steps, each basin's computation runs; a negative result is passed through,
            // anything else becomes 0.
            int result = getCount(basinList);
            if (result < 0)
                return result;

            return 0;
        }
    }

    /** The precipitation grid record the method reads. */
    public TimeStamp getPrecipGrid() {
        return getCachedGrid();
    }

    public TimeStamp getCachedGrid(){
        final String name = precipGrid.getText();
        // The cached record is reused only while its name matches the current text. A rename
        // clears it anyway.
        if (cachedGrid != null &&
                hms.model.data.DataUtil.getCollator().equals(cachedGrid.getName(), name))
            return cachedGrid;

        // A grid record may be built here from DSS parts, but name was read earlier, so this call
        // still reports 20135. The new name takes effect on the next call.
        if(name == null || name.length() == 0){
            storeGridRecord();
        }

        if(name != null && name.length() > 0){
            // A failed registry lookup leaves cachedGrid null and reports 20136 with the name.
            cachedGrid = ProjectDataRegistry.getGridData().getGridInfo(name, DataType.PRECIPITATION);
            if(cachedGrid == null){
                ErrorProcessor.notifyError(20136, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }else{
            ErrorProcessor.notifyError(20135,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            cachedGrid = null;
        }

        return cachedGrid;
    }

    private Quantity<Length> toQuantity(hms.model.ModelParameter param) {
        // Units text FT in any case gives feet; anything else gives metres. For example, 1200 with
        // units ft is 1200 ft.
        Unit<Length> unit = param.getUnits().equalsIgnoreCase("FT") ? USCustomary.FOOT : Units.METRE;
        return Quantities.getQuantity(param.getParams().doubleValue(), unit);
    }

    /**
     * This does nothing until a B part has been set, or once a grid name is set. Otherwise it adds
     * a grid under a fresh unique name built from an empty base and stores that name.
     */
    private void storeGridRecord(){
        String current = precipGrid.getText();
        // Building a record needs a B part and no existing grid name. Once the name is set, later
        // calls return here.
        if(pathnameBPart == null || (current != null && current.length() > 0)){
            return;
        }
        DataSetCollection gridCollection = ProjectDataRegistry.getGridData();
        DataType model = DataType.PRECIPITATION;
        final String uniqueName = gridCollection.findUniqueName(model,"");
        final String desc = getModel().name();
        // The data source pairs the DSS file with a pathname built from the stored parts. The grid
        // is registered before setPrecipGridName so the listener lookup finds it.
        DataSourceFactory source = DataSourceFactory.create(dssFileName, buildDssPathname());
        CropGrid grid = CropGrid.create(uniqueName, model);
        grid.setDescription(desc);
        grid.setWindow(source);
        gridCollection.addGrid(grid);
        setPrecipGridName(uniqueName);
        setEnabled(true);
    }

    private String buildDssPathname(){
        DSSPathname dp = new DSSPathname();
        dp.setAPart(pathnameAPart);
        dp.setBPart(pathnameBPart);
        dp.setCPart(pathnameCPart);
        // D and E are set to a single space, so the pathname leaves the time parts blank.
        dp.setDPart(" ");
        dp.setEPart(" ");
        dp.setFPart(pathnameFPart);
        return dp.getPathname();
    }

    private StormCenterLocator getCoordinateCache() {
        StormCenterLocator local = coordinateCache;
        // Fast path without the lock. Inside the lock a fresh locator is always built from the
        // current cached grid.
        if(local != null && coordinateCache.isValid()) return local;

        synchronized (this) {
            coordinateCache = new StormCenterLocator(getCachedGrid());
            return coordinateCache;
        }
    }

    private hms.model.CellIndexCache getCenterGrid() {
        hms.model.CellIndexCache local = centerGrid;
        if(local != null && local.isEnabled()) return local;

        synchronized (this) {
            // Offsets move grid cells by the user center minus the grid's own location in its CRS
            // length unit. For example, a center of 5000 m and a location of 4200 m give 800 m. If
            // a location component is NaN, the storm-center locator supplies that offset.
            if (useCoordinates) {
                Quantity<Length> cx = toQuantity(centerXParam);
                Quantity<Length> cy = toQuantity(centerYParam);

                // This reads cachedGrid and interpolator directly, so a cached grid must already
                // be loaded and a sampled window built. The evaluate methods do both before
                // calling.
                Unit<Length> hec = Strings.toLengthUnit(cachedGrid.getIndexer().getCrs());
                Coordinate loc = cachedGrid.getLocation();
                double dx = loc.getX(), dy = loc.getY();

                Quantity<Length> offX, offY;
                offX = (!Double.isNaN(dx)) ? cx.subtract(Quantities.getQuantity(dx, hec))
                        : getCoordinateCache().offsetX(cx);
                offY = (!Double.isNaN(dy)) ? cy.subtract(Quantities.getQuantity(dy, hec))
                        : getCoordinateCache().offsetY(cy);

                // Offsets are reported as note 20143 with three decimals; for example, 800 becomes
                // "800.000" followed by the unit.
                DecimalFormat fmt = new DecimalFormat("#.000");
                ErrorProcessor.notifyError(20143,
                        new Object[]{
                                fmt.format(offX.getValue().doubleValue()) +
                                " " +
                                offX.getUnit(),
                                fmt.format(offY.getValue().doubleValue()) +
                                " " +
                                offY.getUnit(),
                        }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST
                );

                centerGrid = hms.model.CellIndexCache.builder()
                        .dataSet(interpolator.getDataSet())
                        .offsetX(offX)
                        .offsetY(offY)
                        .build();
            } else {
                // Without coordinates the cell indices come straight from the sampled data set
                // with no offset.
                centerGrid = new hms.model.CellIndexCache(interpolator.getDataSet());
            }

            return centerGrid;
        }
    }

    private SpatialAdjuster getBiasGrid() {
        SpatialAdjuster local = biasGrid;
        if(local != null && local.isEnabled()) return local;

        synchronized (this) {
            // The same center-minus-location offsets as getCenterGrid are computed from the center
            // parameters, whether or not coordinate mode is on. They become the adjuster's width
            // and height.
            if (hasBiasGridName()) {
                Quantity<Length> cx = toQuantity(centerXParam);
                Quantity<Length> cy = toQuantity(centerYParam);

                Unit<Length> hec = Strings.toLengthUnit(cachedGrid.getIndexer().getCrs());
                Coordinate loc = cachedGrid.getLocation();
                double dx = loc.getX(), dy = loc.getY();

                Quantity<Length> offX, offY;
                offX = (!Double.isNaN(dx)) ? cx.subtract(Quantities.getQuantity(dx, hec))
                        : getCoordinateCache().offsetX(cx);
                offY = (!Double.isNaN(dy)) ? cy.subtract(Quantities.getQuantity(dy, hec))
                        : getCoordinateCache().offsetY(cy);

                // The adjuster reads the precipitation-normal grid's source file and is aligned to
                // the cached grid's indexer.
                String path = ProjectDataRegistry.getGridData().getGrid(
                        biasGridName, DataType.PRECIPITATION_NORMAL).getSource().getPath();
                biasGrid = WeightedGridAdjuster.builder()
                        .setName(path)
                        .setGrid(cachedGrid.getIndexer())
                        .setWidth(offX)
                        .setHeight(offY)
                        .build();
            } else {
                // When no bias grid name is set, a CancelFlag adjuster is used.
                biasGrid = new CancelFlag();
            }

            return biasGrid;
        }
    }

    private boolean hasBiasGridName(){
        return biasGridName != null && !biasGridName.isEmpty();
    }

    @Override
    public double evaluateAt(hms.model.Element2 element, hms.model.TimeStep step) {
        // The series for the element's basin supplies the fallback value when the grid is not
        // used.
        PrecipEvent gp = getSeriesByName(element.getBasin().getName());

        // && binds tighter than ||, so a visible element always uses the grid. An invisible one
        // uses it only if it has a name and its series has grid data.
        if(element.isVisible() || element.hasName() && gp.hasGridData()) {
            hms.model.TimeStep adjStep = step.shift(timeStepOffset);
            // A new sample is taken when there is none or the shifted window differs in start or
            // end. For example, consecutive steps each resample once, and repeated calls within
            // one step reuse it.
            boolean outOfRange = (interpolator == null) ||
                    !interpolator.getStartTime().equals(adjStep.getStart()) ||
                    !interpolator.getEndTime().equals(adjStep.getEnd());
            if(outOfRange) {
                TimeStamp stamp = getCachedGrid();
                if(stamp == null) return Double.NaN;

                // The sample over the shifted window is passed through the bias adjuster, and the
                // adjusted grid becomes the window's grid.
                FloatGrid fg = stamp.samplesBetween(adjStep.getStart(), adjStep.getEnd(), 2);
                FloatGrid adjusted = getBiasGrid().adjust(fg);
                if(fg == null) return Double.NaN;

                interpolator = hms.model.data.TimeWindow.builder()
                        .grid(adjusted)
                        .startTime(adjStep.getStart())
                        .endTime(adjStep.getEnd())
                        .build();
            }

            // The element's cell indices, offset to the storm center when coordinates are used,
            // select the cells that are averaged.
            int[] i = getCenterGrid().getIndices(element);
            return interpolator.averageValues(i);
        }

        // The fallback uses the unshifted step.
        return gp.getValueAt(step);
    }

    @Override
    public double[] evaluateAll(hms.model.Element2[] elements, hms.model.TimeStep step) {
        double[] values = new double[elements.length];
        // Prefilled with NaN, so an early return for a missing record or sample yields all-NaN
        // values.
        Arrays.fill(values, Double.NaN);

        // One shifted window and one sample serve every element in the call, using the same reuse
        // rule as evaluateAt.
        hms.model.TimeStep adjStep = step.shift(timeStepOffset);
        boolean outOfRange = (interpolator == null) ||
                !interpolator.getStartTime().equals(adjStep.getStart()) ||
                !interpolator.getEndTime().equals(adjStep.getEnd());
        if(outOfRange) {
            TimeStamp stamp = getCachedGrid();
            if(stamp == null) return values;

            FloatGrid fg = stamp.samplesBetween(adjStep.getStart(), adjStep.getEnd(), 2);
            FloatGrid adjusted = getBiasGrid().adjust(fg);
            if(fg == null) return values;

            interpolator = hms.model.data.TimeWindow.builder()
                    .grid(adjusted)
                    .startTime(adjStep.getStart())
                    .endTime(adjStep.getEnd())
                    .build();
        }

        for(int i=0; i<elements.length;i++) {
            hms.model.Element2 element = elements[i];
            PrecipEvent gp = getSeriesByName(element.getBasin().getName());
            // Per element, the same grid-or-series choice as evaluateAt applies.
            if (element.isVisible() || element.hasName() && gp.hasGridData()) {
                int[] indices = getCenterGrid().getIndices(element);
                values[i] = interpolator.averageValues(indices);
            } else {
                values[i] = gp.getValueAt(step);
            }
        }

        return values;
    }

    @Override
    public int getDepth(List<hms.model.met.SubbasinMet> basinList, hms.model.TimeStep step) {
        for (hms.model.met.SubbasinMet sm : basinList) {
            // Each basin's precipitation must be a GriddedPrecipitation, or the cast throws. Stats
            // for all basins are computed before the read-only check.
            GriddedPrecipitation gp = (GriddedPrecipitation) sm.getPrecipitation();
            gp.computeAreaStats(this, step);
        }

        int i = validateEnvironment();
        if (i != 0)
            return -1;

        return 0;
    }

    @Override
    public int getCount(List<hms.model.met.SubbasinMet> basinList) {
        int result = 0;
        for (hms.model.met.SubbasinMet sm : basinList) {
            // The first negative result stops the loop. Otherwise the last basin's result is
            // returned.
            result = sm.getPrecipitation().runComputation();
            if (result < 0)
                break;
        }
        return result;
    }

    @Override
    public synchronized int writeParameters(PrintWriter pw) {
        int i = 0;
        pw.println();
        pw.println("Precip Method Parameters: " + getMethodType().toString());
        writeLastModified(pw);
        // This may build a grid record when the name is empty. The returned count stays 0.
        final String p = getPrecipGridName();
        if(p != null && p.length()>0){
            pw.println("     Precip Grid Name: " + precipGrid.getText());
        }
        interpolation.print(pw);

        // Center coordinates are written only in coordinate mode, and the bias grid only when
        // named. The "End:" line closes this block before the superclass output.
        if(useCoordinates) {
            centerXParam.writeSummaryDetail(pw, true);
            centerYParam.writeSummaryDetail(pw, true);
        }
        if(biasGridName != null && !biasGridName.isEmpty()) {
            pw.println("     Bias Grid Name: " + biasGridName);
        }
        pw.println("End:");

        super.writeParameters(pw);
        return i;
    }

    @Override
    public int countSubbasins(List<BasinElement2> lb) {
        int addInterval = 0;
        // The count is nonzero only if at least one subbasin is not gridded.
        for(BasinElement2 b : lb) {
            if(b instanceof hms.model.basin.Subbasin) {
                hms.model.basin.Subbasin sb = (hms.model.basin.Subbasin) b;
                if(!sb.isGridded()) {
                    addInterval = 1;
                    break;
                }
            }
        }

        int num = 0;
        if(addInterval != 0) {
            Project2 project = getProject();
            HecTime tws = project.getStartTime();
            HecTime twe = project.getEndTime();
            int timeInterval = project.getInterval();
            HecTime secondStepTime = new HecTime(tws);
            secondStepTime.addMinutes(timeInterval);
            // The count includes both the start and the end point: a span of 180 with an interval
            // of 60 gives 1 + 3 = 4.
            num = 1 + (twe.value() - tws.value()) / timeInterval;
        }
        return num;
    }

    public int validateEnvironment() {
        // In read-only mode the compute is refused with note 20134 and -1.
        if (hms.model.Identifiable.isReadOnly()) {
            ErrorProcessor.notifyError
                    (20134,
                            new Object[0], ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return 0;
    }

    /**
     * Called by the ComputerInvalidator when the precipitation grid changes: the cached grid and
     * storm center offsets are dropped and listeners are told.
     */
    void invalidate() {
        cachedGrid = null;
        // The locator is invalidated, not dropped, so the next getCoordinateCache builds a new
        // one.
        getCoordinateCache().invalidate();
        notifyPrecipGridChanged();
    }

    /**
     * Listeners that are ComputerEventAdapter instances get the current grid name; any others are
     * skipped.
     */
    private void notifyPrecipGridChanged() {
        updateAll();
        copyListeners().stream()
                .filter(ComputerEventAdapter.class::isInstance)
                .map(ComputerEventAdapter.class::cast)
                .forEach(l -> l.onBasinChanged(precipGrid.getText()));
    }

    private void notifyInterpolationChanged() {
        updateAll();
        // Unlike the other notifiers, every listener is cast. A non-adapter listener only logs a
        // warning and the loop continues.
        for(Object l : copyListeners()) {
            try {
                ((ComputerEventAdapter) l).onGridChanged(interpolation);
            } catch (ClassCastException e) {
                logger35.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void notifyUseCoordinatesChanged() {
        updateAll();
        for (ComputerEventAdapter l : copyListeners().stream()
                .filter(ComputerEventAdapter.class::isInstance)
                .map(ComputerEventAdapter.class::cast)
                .toList()
        ) {
            // Each adapter receives the new flag value after the change is applied.
            l.onFlagChanged(useCoordinates);
        }
    }

    @Override
    protected void parameterModified(hms.model.Parameter<?> p_type) {
        updateAll();
        // The owner cast means only gridded-precip parameters may reach here. A copy of the new
        // value is handed out: the X coordinate goes to onQuantityChanged and Y to
        // onResultChanged.
        hms.ParameterValue v = new hms.ParameterValue((hms.ParameterValue) p_type.getValue());
        GriddedPrecipParameter poo = (GriddedPrecipParameter) p_type.getOwner();

        List<ComputerEventAdapter> list = copyListeners().stream()
                .filter(ComputerEventAdapter.class::isInstance)
                .map(ComputerEventAdapter.class::cast)
                .toList();
        for (ComputerEventAdapter l : list) {
            switch (poo) {
                case CENTER_X_COORD -> l.onQuantityChanged(v);
                case CENTER_Y_COORD -> l.onResultChanged(v);
            }
        }
    }

    private void notifyBiasGridChanged() {
        updateAll();

        for(ComputerEventAdapter l : copyListeners().stream()
                .filter(ComputerEventAdapter.class::isInstance)
                .map(ComputerEventAdapter.class::cast)
                .toList()
        ) {
            // Adapters receive the stored bias name, which is null when the registry had no
            // matching grid.
            l.onLabelChanged(biasGridName);
        }
    }

    @Override
    public List<hms.model.ModelParameter> getDataLinks() {
        List<hms.model.ModelParameter> params = super.getDataLinks();
        // Center coordinates are data links only in coordinate mode.
        if(useCoordinates) {
            params.add(centerXParam);
            params.add(centerYParam);
        }
        return params;
    }

    private static final hms.model.TextParameter precipGridTemplate = new hms.model.TextParameter(GriddedPrecipParameter.PRECIPITATION_GRID);
    /**
     * Both center templates accept values from -1e8 to 1e8 with metre and foot unit labels.
     */
    private static final hms.model.ModelParameter centerXTemplate
            = new hms.model.ModelParameter(GriddedPrecipParameter.CENTER_X_COORD,
            new hms.ParameterValue(-1e8, 1e8, 4, hms.UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final hms.model.ModelParameter centerYTemplate
            = new hms.model.ModelParameter(GriddedPrecipParameter.CENTER_Y_COORD,
            new hms.ParameterValue(-1e8, 1e8, 4, hms.UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    /**
     * createParameter searches these templates to build parameters by type name.
     */
    private static final List<hms.model.Parameter<?>> parameters = new ArrayList<>(Arrays.<hms.model.Parameter<?>>asList(precipGridTemplate, centerXTemplate, centerYTemplate));

    @Override
    public List<hms.model.Parameter<?>> getAllParameters() {
        List<hms.model.Parameter<?>> n = super.getAllParameters();
        // The grid name and center parameters are listed only in coordinate mode.
        if(useCoordinates) {
            n.add(precipGrid);
            n.add(centerXParam);
            n.add(centerYParam);
        }
        return n;
    }

    public static hms.model.Parameter<?> createParameter(String name, int decimals) {
        // The type name matches ignoring case. A copy is returned with the requested decimals, and
        // an unknown name throws.
        for(hms.model.Parameter<?> p : parameters) {
            if(p.getTypeName().equalsIgnoreCase(name)) {
                hms.model.Parameter<?> temp = p.copy();
                temp.setDecimals(decimals);
                return temp;
            }
        }

        throw new IllegalArgumentException(name + " is not a valid Gridded Precipitation parameter");
    }

    /**
     * Builds a single-band grid whose indexer is moved so the grid location lands on the user's
     * center. A cached grid must exist.
     */
    public FloatGrid buildGriddedInfo() {
        TimeStamp cp = getCachedGrid();
        GridDefinition indexer = cp.getIndexer();
        Unit<Length> crsUnit = Strings.toLengthUnit(indexer.getCrs());
        // Unit system 2 selects metres; any other value selects feet.
        Unit<Length> productionUnit = getUnitSystem() == 2
                ? Units.METRE : USCustomary.FOOT;

        Coordinate hmsCenter = cp.getLocation();
        double dx = hmsCenter.getX();
        double dy = hmsCenter.getY();

        StormCenterLocator locator = getCoordinateCache();
        Coordinate storm = locator.getCenter();
        // A NaN location component is taken from the storm-center locator before conversion, so
        // both sources are converted alike.
        if(Double.isNaN(dx)) dx = storm.getX();
        if(Double.isNaN(dy)) dy = storm.getY();

        // For example, a CRS in metres, feet output and a location of 1000 m give 3280.84 ft. A
        // center X of 4000 ft then moves the grid by about 719.16 ft.
        UnitConverter conv = crsUnit.getConverterTo(productionUnit);
        dx = conv.convert(dx);
        dy = conv.convert(dy);

        double cx = getCenterX().doubleValue();
        double cy = getCenterY().doubleValue();

        double moveX = 0d, moveY = 0d;
        // An undefined center coordinate leaves that axis unmoved.
        if (getCenterX().isDefined()) {
            moveX = cx - dx;
        }

        if (getCenterY().isDefined()) {
            moveY = cy - dy;
        }

        GridDefinition moved = indexer.translate(
                Quantities.getQuantity(moveX, productionUnit),
                Quantities.getQuantity(moveY, productionUnit));

        // The locator's data is passed through the bias adjuster. Band 1 of the result is stored
        // with -Float.MAX_VALUE as the no-data value.
        FloatGrid storage = locator.getData();
        storage = getBiasGrid().adjust(storage);

        return FloatGrid.builder().setGrid(moved).setData(storage.getBand(1)).setBands(1).setNoDataValue(-3.4028235e+38f).build();
    }
}
