/*
 * Holds one subbasin's meteorological inputs: a precipitation event, a snowmelt element and an
 * evapotranspiration method, on top of the temperature, pressure, dew point, wind and radiation
 * components the base MetComponent manages. Most lifecycle calls run the base version first, then
 * forward to each attached component of this class under that component's own lock, skipping any
 * that is null. Components are built by the model-level method's factory in the attach methods or
 * the copy constructor, replacing and disposing any previous one. A run lays out the subbasin's
 * grid cells, checks evapotranspiration, then computes the base components. readProperties maps
 * the gage lines of a met-file block onto the base components.
 */
package hms.model.met;

import hec.heclib.grid.GridInfo;
import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.Messages;
import hms.geo.transform.CoordinateTransform;
import hms.geo.GeometryUtil;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.InitialState;
import hms.model.basin.BasinBase;
import hms.model.basin.SubbasinCellSet;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.data.DataContext;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.model.met.evap.EtMethod;
import hms.model.met.evap.EvapMethodBase;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.met.energybudget.SnowmeltElement;
import hms.model.met.energybudget.SnowmeltMethod;
import hms.model.met.gridded.PrecipEvent;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.pressure.AtmosphericPressureMethod2;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.project.AnalysisRunner;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;

/**
 * Container for a subbasin's meteorological input data.
*/
public class SubbasinMet extends MetComponent {
    /**
     * Receives the WARNING records logged when a per-component step in the resource and listener
     * methods hits a NullPointerException.
     */
    private static final Logger logger = Logger.getLogger(SubbasinMet.class.getName());
    /**
     * Starts as an empty string; writeSummary prints it only when it is non-null and non-empty.
     */
    private String etZoneName;
    /**
     * Null until handleEvent stores a value; while null, getSettings builds a fallback from the
     * basin area on every call.
     */
    private ParameterValue settings;
    /**
     * Created by attachPrecipitation or the copy constructor and disposed by clearPrecipitation.
     * Each of the three component fields has its own lock, and the methods here take those locks
     * one after another rather than nested.
     */
    private PrecipEvent precipitation;
    private final ReentrantLock precipitationLock = new ReentrantLock();
    /**
     * Snowmelt element from attachSnowmelt; getVaporPressure and getSnowmelt both return it.
     */
    private SnowmeltElement vaporPressure;
    private final ReentrantLock vaporPressureLock = new ReentrantLock();
    /**
     * Evapotranspiration method instance; execute runs its check before the base components
     * compute.
     */
    private EtMethod evapotranspiration;
    private final ReentrantLock evapotranspirationLock = new ReentrantLock();
    /**
     * The subbasin cell list; null after clearGridCells, and getSubbasins refills it from the
     * basin when it is null or empty.
     */
    private List<BasinBase> subbasins;
    /**
     * Grid corners of the cell set, replaced by updateBasin and set back to fresh HRAP objects by
     * clearGridCells.
     */
    private HRAP minHrap = new HRAP();
    private HRAP maxHrap = new HRAP();

    /**
     * A new component starts with no precipitation, snowmelt or evapotranspiration attached; they
     * arrive later through the attach methods or getComponent(MetComponentBase).
     */
    public SubbasinMet(String name, MetModel root) {
        super(name, root);
        etZoneName = "";
        precipitation = null;
        vaporPressure = null;
        evapotranspiration = null;
    }

    /**
     * Each component is rebuilt by the factory of the method held by the target root model, not by
     * the source's model. A component is copied only when both the source component and the root's
     * method are non-null, so copying into a model with no evapotranspiration method leaves
     * evapotranspiration null even if the source had one.
     */
    public SubbasinMet(SubbasinMet other, MetModel root) {
        super(other, root);
        etZoneName = other.etZoneName;
        PrecipMethod precipMethod = root.getPrecipMethod();
        DataContext dc = root.getDataContext();
        precipitation = copyPrecipitation(other.precipitation, precipMethod, dc);
        SnowmeltMethod snowmeltMethod = root.getSnowmeltMethod();
        vaporPressure = copyVaporPressure(other.vaporPressure, snowmeltMethod);
        EvapMethodBase etMethod = root.getEvapMethod();
        evapotranspiration = copyEvapotranspiration(other.evapotranspiration, etMethod);
    }

    /**
     * Components are disposed before the cells and caches are dropped, so the invalidateCache
     * reached through clearComputedData finds all three component fields null and only the base
     * cache is invalidated; the base reset runs last.
     */
    @Override
    public void reset() {
        clearPrecipitation();
        clearEvapotranspiration();
        clearVaporPressure();
        clearGridCells();
        clearComputedData();
        super.reset();
    }

    /**
     * The same flag goes to each attached component as well as the base.
     */
    @Override
    public void setDirty(boolean isDirty) {
        super.setDirty(isDirty);
        if (precipitation != null) {
            precipitation.setDirty(isDirty);
        }
        if (evapotranspiration != null) {
            evapotranspiration.setDirty(isDirty);
        }
        if (vaporPressure != null) {
            vaporPressure.setDirty(isDirty);
        }
    }

    /**
     * The has* helpers below test this set, so a gage type counts as needed when either a base
     * component or the evapotranspiration method lists it as a source.
     */
    @Override
    public Set<MetGageType> collectDataTypes() {
        Set<MetGageType> set = super.collectDataTypes();
        set.addAll(getEvapotranspiration().getSourceMethods());
        return set;
    }

    /**
     * Each of these four helpers rebuilds the whole set per call; readProperties and the set*Gage
     * methods use them to decide whether a method type may switch from none to gage.
     */
    private boolean hasAirTemperature() {
        return collectDataTypes().contains(MetGageType.AIR_TEMPERATURE);
    }

    private boolean hasAtmosphericPressure() {
        return collectDataTypes().contains(MetGageType.ATMOSPHERIC_PRESSURE);
    }

    private boolean hasDewPoint() {
        return collectDataTypes().contains(MetGageType.DEW_POINT_TEMPERATURE);
    }

    private boolean hasWindSpeed() {
        return collectDataTypes().contains(MetGageType.WIND_SPEED);
    }

    /**
     * Names are ordered with DataUtil's comparator; compareTo at the end delegates here, so sorted
     * collections of these components use the same order.
     */
    @Override
    public int compareByName(MetComponent other) {
        String name1 = this.getName();
        String name2 = other.getName();
        return DataUtil.getNameComparator().compare(name1, name2);
    }

    /**
     * Only the precipitation event receives the runner; snowmelt and evapotranspiration are not
     * told of it.
     */
    public void setRunner(AnalysisRunner parent) {
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setProject(parent);
            }
        } finally {
            precipitationLock.unlock();
        }
    }

    /**
     * Every instance reports the same order, 0.
     */
    public int getSortOrder() {
        return 0;
    }

    /**
     * Only evapotranspiration is stepped here after the base; precipitation and snowmelt get no
     * per-step compute from this method. computeStep is another name for this call.
     */
    @Override
    public void applyTimeStep(TimeStep timeStep) {
        super.applyTimeStep(timeStep);
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.computeForUnit(timeStep);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }

    /**
     * After the base series are refreshed, evapotranspiration pushes its series data; finish is
     * another name for this call.
     */
    @Override
    public void refreshSeries() {
        super.refreshSeries();
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.pushSeriesData();
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }

    /**
     * Run preparation comes first, then evapotranspiration is computed under its lock, and the
     * base components run last. Evapotranspiration that fails its check (errors already reported)
     * stops the compute.
     */
    @Override
    public void execute() {
        // Cell layout comes first so that the cells exist before evapotranspiration and the base
        // components compute.
        prepareRun();
        evapotranspirationLock.lock();
        try {
            // A negative result from runWithCheck aborts with ModelException2; the lock is still
            // released by the finally block.
            if (evapotranspiration != null && evapotranspiration.runWithCheck() < 0) {
                throw new ModelException2();
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        super.execute();
    }

    /**
     * Keeps the three components named after this one; the base is renamed first.
     */
    @Override
    public void setName(String newName) {
        super.setName(newName);
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setName(newName);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.setName(newName);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                vaporPressure.setName(newName);
            }
        } finally {
            vaporPressureLock.unlock();
        }
    }

    /**
     * No check is made here; a null name is tolerated by writeSummary, which tests for null before
     * printing.
     */
    public void setEtZoneName(String newZoneName) {
        etZoneName = newZoneName;
    }
    
    /**
     * The base basin is cast, so a base that returns some other kind of basin makes this throw
     * ClassCastException.
     */
    public Subbasin getBasin() {
        return (Subbasin) super.getBasin();
    }

    /**
     * Base caches go first, then precipitation, evapotranspiration and snowmelt each invalidate
     * under their own locks.
     */
    @Override
    protected void invalidateCache() {
        super.invalidateCache();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.invalidate();
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.invalidate();
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                vaporPressure.invalidate();
            }
        } finally {
            vaporPressureLock.unlock();
        }
    }

    /**
     * A defined precipitation start replaces the base start outright, and evapotranspiration's
     * start then wins only if the result is undefined or earlier. Example: base 01:00,
     * precipitation 02:00, evapotranspiration 03:00 gives 03:00; with evapotranspiration at 01:30
     * the result stays 02:00. The object returned by the base is modified and returned.
     */
    @Override
    public HecTime getStartTime() {
        HecTime startTime = super.getStartTime();
        precipitationLock.lock();
        try {
            if (precipitation != null && precipitation.getStartTime().isDefined()) {
                startTime.set(precipitation.getStartTime());
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null && evapotranspiration.getStartTime().isDefined()) {
                if (!startTime.isDefined()) {
                    startTime.set(evapotranspiration.getStartTime());
                } else if (startTime.lessThan(evapotranspiration.getStartTime())) {
                    startTime.set(evapotranspiration.getStartTime());
                }
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return startTime;
    }
    
    /**
     * Same merge as getStartTime: a defined precipitation end overrides the base, and
     * evapotranspiration's end replaces it only when later or when nothing is defined yet.
     * Example: precipitation ends 10:00 and evapotranspiration 12:00, so the result is 12:00.
     */
    @Override
    public HecTime getEndTime() {
        HecTime endTime = super.getEndTime();
        precipitationLock.lock();
        try {
            if (precipitation != null && precipitation.getEndTime().isDefined()) {
                endTime.set(precipitation.getEndTime());
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null && evapotranspiration.getEndTime().isDefined()) {
                if (!endTime.isDefined()) {
                    endTime.set(evapotranspiration.getEndTime());
                } else if (endTime.lessThan(evapotranspiration.getEndTime())) {
                    endTime.set(evapotranspiration.getEndTime());
                }
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return endTime;
    }
    
    /**
     * The time goes to the base, then precipitation, snowmelt and evapotranspiration, in that
     * order.
     */
    @Override
    public void setTime(HecTime newTime) {
        super.setTime(newTime);
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setTime(newTime);
            }
        } finally {
            precipitationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                vaporPressure.setTime(newTime);
            }
        } finally {
            vaporPressureLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.setTime(newTime);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }

    /**
     * Precipitation and evapotranspiration receive the holder and series names together with the
     * base part from getSeriesBase; snowmelt is not given them here.
     */
    @Override
    void setSeriesNames(String holderName, String seriesName) {
        super.setSeriesNames(holderName, seriesName);
        String base = getSeriesBase();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setDssPath(holderName, base, seriesName);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.setSeriesValue(holderName, base, seriesName);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }
    
    /**
     * The window goes to the base, precipitation and evapotranspiration; snowmelt gets no window
     * from this method.
     */
    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int days) {
        super.setTimeWindow(start, end, days);
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setTimeWindow(start, end, days);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.setSeriesWindow(start, end, days);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }
    
    /**
     * Synchronized with handleEvent so a reader never sees a half-stored value. The fallback is a
     * new object on every call, so changes made to it are not kept; with no basin and no event the
     * result is null.
     */
    public synchronized ParameterValue getSettings() {
        // Until an area event hands one on (handleEvent), the subbasin's own area, in square miles.
        if (settings == null && getBasin() != null) {
            ParameterValue area = new ParameterValue(getBasin().getArea());
            area.convertUnits(1);
            return area;
        }
        return settings;
    }

    /**
     * Stores a new ParameterValue built from the argument rather than the caller's object, so
     * later getSettings calls return the stored one instead of the area fallback.
     */
    @Override
    public synchronized void handleEvent(ParameterValue setValue) {
        settings = new ParameterValue(setValue);
    }
    
    /**
     * Delegates to the basin, so a basin must be attached.
     */
    public synchronized Geometry getGeometry() {
        return getBasin().getGeometry();
    }
    
    /**
     * Points the subbasin's output records at the DSS file given, under the F part given, as the
     * basin element's setPathParts does for its own series.
     */
    public void applyOption(String dssFileName, String fPart) {
        // Same as setSeriesNames with the file as holder and the F part as series name.
        setSeriesNames(dssFileName, fPart);
    }

    /**
     * The precipitation scale factor of the subbasin, handed over with its cells
     * (Subbasin.setMeteorologyCells). The cells' grid precipitation is scaled by it where the
     * subbasin's runner reads the grid (SubbasinRunner.applyGridValues).
     */
    private double precipRate = 1.0;

    /**
     * No range check is made; the default 1.0 leaves values as they are.
     */
    public void setPrecipRate(double rate) {
        precipRate = rate;
    }

    /**
     * The list is stored, and grid cells possibly computed, before the corners and total are read,
     * so when the cell set is empty or its total value is 0.0 the new cells and corners are
     * already in place when ModelException2 is thrown. Example: four cells totalling 0.0 throw,
     * and evapotranspiration never sees that cell set.
     */
    public void updateBasin(SubbasinCellSet basinCellSet) {
        List<BasinBase> list = basinCellSet.getCells();
        this.setSubbasins(list);
        minHrap = basinCellSet.getMinCorner();
        maxHrap = basinCellSet.getMaxCorner();
        double volume = basinCellSet.getTotalCellValue();
        if (list.isEmpty() || volume == 0.0) {
            throw new ModelException2();
        }
        evapotranspirationLock.lock();
        try {
            // Evapotranspiration receives the cell set only after it has passed the empty and
            // zero-total check.
            if (evapotranspiration != null) {
                evapotranspiration.applyBasins(basinCellSet);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }

    /** Drops the subbasin cell list and the HRAP corners, so the next read lays the cells out again. */
    private void clearGridCells() {
        subbasins = null;
        minHrap = new HRAP();
        maxHrap = new HRAP();
    }

    /** Drops the met values computed for the last time step. */
    private void clearComputedData() {
        invalidateCache();
    }

    /** The model's precipitation method: it holds the grid and the interval the subbasin works on. */
    private PrecipMethod getContext() {
        return getMetModel().getPrecipMethod();
    }

    /** Lays out the subbasin cells, if not yet done, before the components compute. */
    private void prepareRun() {
        getSubbasins();
    }

    /**
     * The field is set before computeGridCells because that method walks this field; grid indices
     * are computed only while the basin has no grid cells of its own.
     */
    private void setSubbasins(List<BasinBase> list) {
        subbasins = list;
        if (getBasin().getGridCells() == null) {
            computeGridCells();
        }
    }
    
    /**
     * An empty list counts as missing, so a basin with no cells is asked again on every call and
     * an empty list is returned each time.
     */
    @Override
    public List<BasinBase> getSubbasins() {
        if (subbasins == null || subbasins.isEmpty()) {
            this.setSubbasins(getBasin().getSubbasinList());
        }
        return subbasins;
    }

    /**
     * Each cell's latitude and longitude are projected from the default coordinate system into the
     * grid's spatial reference, and floor division by the cell size gives integer indices. Nothing
     * happens when the precipitation method has no grid information.
     */
    private void computeGridCells() {
        GridInfo gridInfo = getContext().getGridInfo();
        if (gridInfo == null) {
            return;
        }
        String proj = gridInfo.getSpatialReferenceSystem();
        double cellSize = gridInfo.getCellSize();
        // The transform is closed by try-with-resources when the loop ends or throws.
        try (CoordinateTransform trans = CoordinateTransform.getInstance().setSource(GeometryUtil.getDefaultCrs()).setTarget(proj).build()) {
            for (BasinBase basin : subbasins) {
                InitialState hye = basin.getCellState();
                Element2 element = basin.getElement();
                double lat = element.getLatitude();
                double lon = element.getLongitude();
                // Elements with invalid coordinates are skipped and keep whatever indices they had
                // before.
                if (FileUtil.isValid(lat) && FileUtil.isValid(lon)) {
                    double[] loc = trans.transform(lon, lat);
                    double lx = loc[0];
                    double ly = loc[1];
                    // Math.floor rounds negative coordinates down rather than toward zero.
                    // Example: x of -12,500 with a cell size of 2,000 gives -6.25 and index -7 (a
                    // plain cast would give -6); y of 3,000 gives 1.5 and index 1.
                    int xc = (int) Math.floor(lx / cellSize);
                    int yc = (int) Math.floor(ly / cellSize);
                    // The x index is stored as the layer index and the y index as the cell index.
                    hye.setLayerIndex(xc);
                    hye.setCellIndex(yc);
                }
            }
        }
    }

    public String getEtZoneName() {
        return etZoneName;
    }
    
    /**
     * Evapotranspiration and precipitation come from this class and may be null when not attached;
     * every other type is answered by the base.
     */
    @Override
    public MetComponent2 getComponent(MetComponentType2 type) {
        MetComponent2 component;
        switch (type) {
            case EVAPOTRANSPIRATION -> component = getEvapotranspiration();
            case PRECIPITATION -> component = getPrecipitation();
            default -> component = super.getComponent(type);
        }
        return component;
    }

    /**
     * Plain field read without the lock, unlike the series getters below.
     */
    public PrecipEvent getPrecipitation() {
        return precipitation;
    }

    public SnowmeltElement getVaporPressure() {
        return vaporPressure;
    }

    /** The snowmelt component of the subbasin. */
    public SnowmeltElement getSnowmelt() {
        return getVaporPressure();
    }

    public EtMethod getEvapotranspiration() {
        return evapotranspiration;
    }

    /** The gridded atmospheric pressure component, the one base component beside temperature, wind and dew point that the resource steps also load and release. */
    public AtmosphericPressureMethod2 getGridComponent() {
        return getAtmosphericPressure();
    }
    
    /**
     * The precipitation's incremental time series, or null when no precipitation is attached.
     */
    public HmsTimeSeries getTimeSeries() {
        precipitationLock.lock();
        try {
            return (precipitation == null) ? null : precipitation.getIncrementalTimeSeries();
        } finally {
            precipitationLock.unlock();
        }
    }
    
    /**
     * Incremental precipitation series; getPrecipitationRecord returns the cumulative one. Both
     * give null when no precipitation is attached.
     */
    public SimulationTimeSeries getPrecipitationData() {
        precipitationLock.lock();
        try {
            return (precipitation == null) ? null : precipitation.getIncrementalSeries();
        } finally {
            precipitationLock.unlock();
        }
    }
    
    public SimulationTimeSeries getPrecipitationRecord() {
        precipitationLock.lock();
        try {
            return (precipitation == null) ? null : precipitation.getCumulativeSeries();
        } finally {
            precipitationLock.unlock();
        }
    }

    /**
     * A new list on each call holding only precipitation's series, passed through addUniqueSeries;
     * it is empty when no precipitation is attached.
     */
    public List<HmsTimeSeries> getTimeSeriesList() {
        List<HmsTimeSeries> timeSeries = new ArrayList<>();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                List<HmsTimeSeries> list = precipitation.getTimeSeries();
                addUniqueSeries(timeSeries, list);
            }
        } finally {
            precipitationLock.unlock();
        }
        return timeSeries;
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String dataType) {
        List<HmsTimeSeries> timeSeries = super.getTimeSeries(dataType);
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                List<HmsTimeSeries> list = evapotranspiration.getTimeSeries(dataType);
                addUniqueSeries(timeSeries, list);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return timeSeries;
    }

    /**
     * The result is the base series types plus those of precipitation and evapotranspiration,
     * added through addUniqueRecords.
     */
    @Override
    public List<SeriesType> getSeriesTypes() {
        List<SeriesType> avail = super.getSeriesTypes();
        // Precipitation's types are added before evapotranspiration's, each under its own lock.
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                List<SeriesType> list = precipitation.getSeriesTypes();
                addUniqueRecords(avail, list);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                List<SeriesType> list = evapotranspiration.getSeriesTypes();
                addUniqueRecords(avail, list);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return avail;
    }

    /**
     * The category decides the cast, so a method whose category is EVAPOTRANSPIRATION must be an
     * EvapMethodBase and one whose category is PRECIPITATION a PrecipMethod, or ClassCastException
     * is thrown. Matching categories attach a new component, replacing any existing one.
     */
    @Override
    public MetComponent2 getComponent(MetComponentBase base) {
        MetComponentType2 category = base.getCategory();
        MetComponent2 component;
        switch (category) {
            case EVAPOTRANSPIRATION -> component = attachEvapotranspiration((EvapMethodBase) base);
            case PRECIPITATION -> component = attachPrecipitation((PrecipMethod) base);
            default -> component = super.getComponent(base);
        }
        return component;
    }

    /**
     * The old event is disposed first; clearPrecipitation takes the same lock again, which the
     * reentrant lock allows. A null method, or a factory that returns null, leaves no
     * precipitation and returns null; a new event is marked dirty.
     */
    public PrecipEvent attachPrecipitation(PrecipMethod method) {
        precipitationLock.lock();
        try {
            clearPrecipitation();
            if (method != null) {
                precipitation = method.createSeries(this);
                if (precipitation != null) {
                    precipitation.setDirty(true);
                }
            }
            return precipitation;
        } finally {
            precipitationLock.unlock();
        }
    }
    
    /**
     * Same replace pattern as attachPrecipitation: dispose the old element, create one from the
     * method, mark it dirty, return it or null.
     */
    public SnowmeltElement attachSnowmelt(SnowmeltMethod method) {
        vaporPressureLock.lock();
        try {
            clearVaporPressure();
            if (method != null) {
                vaporPressure = method.createElement(this);
                if (vaporPressure != null) {
                    vaporPressure.setDirty(true);
                }
            }
            return vaporPressure;
        } finally {
            vaporPressureLock.unlock();
        }
    }
    
    /**
     * Same replace pattern for evapotranspiration, through the method's createMet factory.
     */
    public EtMethod attachEvapotranspiration(EvapMethodBase method) {
        evapotranspirationLock.lock();
        try {
            clearEvapotranspiration();
            if (method != null) {
                evapotranspiration = method.createMet(this);
                if (evapotranspiration != null) {
                    evapotranspiration.setDirty(true);
                }
            }
            return evapotranspiration;
        } finally {
            evapotranspirationLock.unlock();
        }
    }
    
    /**
     * Disposes the event before dropping the reference; calling it again when nothing is attached
     * does nothing. The other two clear methods follow the same rule for their own fields.
     */
    public void clearPrecipitation() {
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.dispose();
                precipitation = null;
            }
        } finally {
            precipitationLock.unlock();
        }
    }

    public void clearEvapotranspiration() {
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.dispose();
                evapotranspiration = null;
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }

    public void clearVaporPressure() {
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                vaporPressure.dispose();
                vaporPressure = null;
            }
        } finally {
            vaporPressureLock.unlock();
        }
    }
    
    /**
     * All three components are queried even after one reports a change, so the result is the OR of
     * the base and every attached component.
     */
    @Override
    public boolean isModified() {
        boolean changed = super.isModified();
        precipitationLock.lock();
        try {
            if (precipitation != null && precipitation.isModified()) {
                changed = true;
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null && evapotranspiration.isModified()) {
                changed = true;
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null && vaporPressure.isModified()) {
                changed = true;
            }
        } finally {
            vaporPressureLock.unlock();
        }
        return changed;
    }

    /**
     * Writes a blank line, the subbasin name, date and time taken from getStartTime when defined,
     * then precipitation, the ET zone name, evapotranspiration and the base summary, ending with
     * the line "End:". A non-zero status from precipitation or evapotranspiration is returned at
     * once, so that summary has no base part and no end line.
     */
    @Override
    public int writeSummary(PrintWriter printWriter) {
        int status = 0;
        printWriter.println();
        printWriter.println("Subbasin: " + getName());
        HecTime time = getStartTime();
        if (time.isDefined()) {
            HecTime ht = FileUtil.toDisplayTime(time);
            printWriter.println("     Last Modified Date: " + ht.date());
            printWriter.println("     Last Modified Time: " + ht.time());
        }
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                status = precipitation.writeLastModified(printWriter);
            }
        } finally {
            precipitationLock.unlock();
        }
        if (status != 0) {
            return status;
        }
        if (etZoneName != null && etZoneName.length() > 0) {
            printWriter.println("     ET Zone Name: " + etZoneName);
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                status = evapotranspiration.writeSummary(printWriter);
                if (status != 0) {
                    return status;
                }
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        status = super.writeSummary(printWriter);
        printWriter.println("End:");
        return status;
    }
 
    public void readProperties(List<ParsedLine> list) {
        // The first pass looks only for the first unused VaporPressureType line ahead of any End
        // line and stops there.
        for (ParsedLine line : list) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("VaporPressureType")) {
                HumidityMeasureType type = HumidityMeasureType.fromName(line.value);
                setHumidityMethod(type);
                // Vapor pressure type is applied in a pass of its own because the DewPointGageName
                // and RelativeHumidityGageName branches below read getHumidityMethod(), so it
                // has to be set before any gage line is handled, wherever it appears in the block.
                // The line stays unused: the longwave block that writes it reads it too.
                break; // to make sure it is done first
            } else if (line.key.equalsIgnoreCase("End")) {
                break;
            }
        }
        // The second pass handles the gage keys until a key starting with begin (any case) or an
        // End line; each handled line is marked used so other readers of the same list skip it.
        for (ParsedLine line : list) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("VaporPressureType")) {
                HumidityMeasureType type = HumidityMeasureType.fromName(line.value);
                setHumidityMethod(type);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("AirTemperatureGageName")) {
                // A value equal to the SubbasinAtmos_NoGage message clears the gage name instead
                // of naming a gage.
                if (line.value.equals(Messages.get("SubbasinAtmos_NoGage"))) {
                    getAirTemperature().setParameterString("");
                } else {
                    // The temperature method switches from none to the gage type only when some
                    // component or the evapotranspiration method needs air temperature; otherwise
                    // the name is stored on the existing method.
                    if (getAirTemperature().getType().equals(AirTemperatureType.NO_TEMPERATURE) && hasAirTemperature()) {
                        setAirTemperature(getMetModel().setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE));
                    }
                    getAirTemperature().setParameterString(line.value);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("AtmosphericPressureGageName")) {
                if (line.value.equals(Messages.get("SubbasinAtmos_NoGage"))) {
                    getAtmosphericPressure().setGageName("");
                } else {
                    // Same rule for pressure: from NO_PRESSURE to GAGE_PRESSURE only when
                    // atmospheric pressure is among the needed data types.
                    if (getAtmosphericPressure().getType().equals(PressureMethod.NO_PRESSURE) && hasAtmosphericPressure()) {
                        setAtmosphericPressure(getMetModel().setPressureType(PressureMethod.GAGE_PRESSURE));
                    }
                    getAtmosphericPressure().setGageName(line.value);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("DewPointGageName")) {
                if (line.value.equals(Messages.get("SubbasinAtmos_NoGage"))) {
                    getDewPoint().setDewPointGageName("");
                } else {
                    // The dew point switch depends on the humidity method set in the first pass,
                    // not on the needed data types.
                    if (getDewPoint().getGageType().equals(DewPointMethodType.NO_DEW_POINT) && getHumidityMethod() == HumidityMeasureType.DEW_POINT) {
                        setDewPoint(getMetModel().setDewPointType(DewPointMethodType.GAGE_DEW_POINT));
                    }
                    getDewPoint().setDewPointGageName(line.value);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("RelativeHumidityGageName")) {
                if (line.value.equals(Messages.get("SubbasinAtmos_NoGage"))) {
                    getDewPoint().setHumidityGageName("");
                } else {
                    // A relative humidity gage switches a NO_DEW_POINT method to GAGE_HUMIDITY
                    // when the humidity method is relative humidity, or else when dew point data
                    // is needed. Example: humidity method DEW_POINT, type NO_DEW_POINT, and
                    // DEW_POINT_TEMPERATURE in the needed set gives GAGE_HUMIDITY.
                    if (getDewPoint().getGageType().equals(DewPointMethodType.NO_DEW_POINT)) {
                        if (getHumidityMethod() == HumidityMeasureType.RELATIVE_HUMIDITY) {
                            setDewPoint(getMetModel().setDewPointType(DewPointMethodType.GAGE_HUMIDITY));
                        } else if (hasDewPoint()) {
                            setDewPoint(getMetModel().setDewPointType(DewPointMethodType.GAGE_HUMIDITY));
                        }
                    }
                    getDewPoint().setHumidityGageName(line.value);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("WindSpeedGageName")) {
                if (line.value.equals(Messages.get("SubbasinAtmos_NoGage"))) {
                    getWindSpeed().setGageName("");
                } else {
                    // Same rule for wind: from NO_WIND to GAGE_WIND only when wind speed is among
                    // the needed data types.
                    if (getWindSpeed().getType().equals(WindSpeedMethod.NO_WIND) && hasWindSpeed()) {
                        setWindSpeed(getMetModel().setWindSpeedType(WindSpeedMethod.GAGE_WIND));
                    }
                    getWindSpeed().setGageName(line.value);
                }
                line.used = true;
            } else if (line.key.toLowerCase().startsWith("begin")) {
                break;
            } else if (line.key.equalsIgnoreCase("End")) {
                break;
            }
        }
    }
    
    /*
     * The gage names the snow methods of older met files carry for the subbasin. Each sets the gage
     * as the subbasin's own gage line does in readProperties: the method type switches to the gage
     * type only from none and only when an attached method needs that input.
     */

    /** The last evapotranspiration of the subbasin's method; 0 while no method is attached. */
    public double getLastEt() {
        EtMethod et = getEvapotranspiration();
        return et == null ? 0.0 : et.getLastEt();
    }

    /**
     * No comparison with the no-gage message is made here; the name is stored as given.
     */
    public void setTemperatureGage(String gageName) {
        if (getAirTemperature().getType().equals(AirTemperatureType.NO_TEMPERATURE) && hasAirTemperature()) {
            setAirTemperature(getMetModel().setAirTemperatureType(AirTemperatureType.GAGE_TEMPERATURE));
        }
        getAirTemperature().setParameterString(gageName);
    }

    /** The air temperature method of the subbasin, a GageTemperature when a gage is used. */
    public TemperatureTimeSeriesMethod getGageObject() {
        return getAirTemperature();
    }

    public void setAirPressureGage(String gageName) {
        // Pressure switches from NO_PRESSURE to GAGE_PRESSURE only when some component needs
        // atmospheric pressure.
        if (getAtmosphericPressure().getType().equals(PressureMethod.NO_PRESSURE) && hasAtmosphericPressure()) {
            setAtmosphericPressure(getMetModel().setPressureType(PressureMethod.GAGE_PRESSURE));
        }
        getAtmosphericPressure().setGageName(gageName);
    }

    public void setDewPointGage(String gageName) {
        // The switch to GAGE_DEW_POINT depends only on the humidity method being DEW_POINT.
        if (getDewPoint().getGageType().equals(DewPointMethodType.NO_DEW_POINT) && getHumidityMethod() == HumidityMeasureType.DEW_POINT) {
            setDewPoint(getMetModel().setDewPointType(DewPointMethodType.GAGE_DEW_POINT));
        }
        getDewPoint().setDewPointGageName(gageName);
    }

    public void setHumidityGage(String gageName) {
        // One combined condition with the same result as the nested branches in readProperties:
        // relative humidity method, or dew point data needed.
        if (getDewPoint().getGageType().equals(DewPointMethodType.NO_DEW_POINT)
                && (getHumidityMethod() == HumidityMeasureType.RELATIVE_HUMIDITY || hasDewPoint())) {
            setDewPoint(getMetModel().setDewPointType(DewPointMethodType.GAGE_HUMIDITY));
        }
        getDewPoint().setHumidityGageName(gageName);
    }

    public void setWindSpeedGage(String gageName) {
        // Wind switches from NO_WIND to GAGE_WIND only when wind speed is a needed data type.
        if (getWindSpeed().getType().equals(WindSpeedMethod.NO_WIND) && hasWindSpeed()) {
            setWindSpeed(getMetModel().setWindSpeedType(WindSpeedMethod.GAGE_WIND));
        }
        getWindSpeed().setGageName(gageName);
    }

    /**
     * The result is the sum of the counts returned by the base, precipitation and
     * evapotranspiration. Example: base 1, precipitation 2, evapotranspiration 0 gives 3. The
     * components are read without their locks.
     */
    @Override
    public int applySeries(String path, String tableId, GageType seriesType) {
        int count = super.applySeries(path, tableId, seriesType);
        if (this.getPrecipitation() != null) {
            count += this.getPrecipitation().importData(path, tableId, seriesType);
        }
        if (this.getEvapotranspiration() != null) {
            count += this.getEvapotranspiration().importData(path, tableId, seriesType);
        }
        return count;
    }
    
    /**
     * Paired-data form of the same sum: base, then precipitation, then evapotranspiration.
     */
    @Override
    public int applySeries(String path, String tableId, PairedDataType seriesType) {
        int count = super.applySeries(path, tableId, seriesType);
        if (this.getPrecipitation() != null) {
            count += this.getPrecipitation().importData(path, tableId, seriesType);
        }
        if (this.getEvapotranspiration() != null) {
            count += this.getEvapotranspiration().importData(path, tableId, seriesType);
        }
        return count;
    }
    
    /**
     * Grid data form of the same sum over base, precipitation and evapotranspiration.
     */
    @Override
    public int applySeries(String path, String tableId, DataType seriesType) {
        int count = super.applySeries(path, tableId, seriesType);
        if (this.getPrecipitation() != null) {
            count += this.getPrecipitation().importData(path, tableId, seriesType);
        }
        if (this.getEvapotranspiration() != null) {
            count += this.getEvapotranspiration().importData(path, tableId, seriesType);
        }
        return count;
    }

    /**
     * The index goes to the base, precipitation and evapotranspiration; snowmelt is not indexed
     * here.
     */
    @Override
    public void setTimeStep(int index) {
        super.setTimeStep(index);
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                precipitation.setIndex(index);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                evapotranspiration.setIndex(index);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
    }
    
    @Override
    public List<ModelParameter> getModelParameters() {
        // Appends to the list the base returns; snowmelt parameters are not included here, unlike
        // getOutputParameters and getParameterList.
        List<ModelParameter> list = super.getModelParameters();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                list.addAll(precipitation.getModelParameters());
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                list.addAll(evapotranspiration.getModelParameters());
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return list;
    }
    
    @Override
    public List<ModelParameter> getOutputParameters() {
        // Base output parameters, then precipitation, evapotranspiration and snowmelt, each under
        // its own lock.
        List<ModelParameter> list = super.getOutputParameters();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                list.addAll(precipitation.getOutputParameters());
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                list.addAll(evapotranspiration.getOutputParameters());
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                list.addAll(vaporPressure.getOutputParameters());
            }
        } finally {
            vaporPressureLock.unlock();
        }
        return list;
    }

    @Override
    public List<Parameter<?>> getParameterList() {
        // Same order as getOutputParameters: base, precipitation, evapotranspiration, snowmelt.
        List<Parameter<?>> list = super.getParameterList();
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                list.addAll(precipitation.getParameterList());
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                list.addAll(evapotranspiration.getParameterList());
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        vaporPressureLock.lock();
        try {
            if (vaporPressure != null) {
                list.addAll(vaporPressure.getParameterList());
            }
        } finally {
            vaporPressureLock.unlock();
        }
        return list;
    }

    @Override
    public int applyParameterValue(Parameter<?> holder, HecDouble value) {
        // The result adds the base count to the counts from precipitation and evapotranspiration.
        // Example: base 0, precipitation 1, evapotranspiration 1 gives 2; snowmelt is not offered
        // the value.
        int result = super.applyParameterValue(holder, value);
        precipitationLock.lock();
        try {
            if (precipitation != null) {
                result += precipitation.setValueAt(holder, value);
            }
        } finally {
            precipitationLock.unlock();
        }
        evapotranspirationLock.lock();
        try {
            if (evapotranspiration != null) {
                result += evapotranspiration.setValueAt(holder, value);
            }
        } finally {
            evapotranspirationLock.unlock();
        }
        return result;
    }

    private PrecipEvent copyPrecipitation(PrecipEvent other, PrecipMethod precipMethod, DataContext dc) {
        PrecipEvent event = null;
        if (other != null && precipMethod != null) {
            // The copy is built with the target model's data context, and marked dirty so it
            // counts as a change to save.
            event = precipMethod.createComputedSeries(other, this, dc);
            event.setDirty(true);
        }
        return event;
    }
    
    private SnowmeltElement copyVaporPressure(SnowmeltElement other, SnowmeltMethod method) {
        SnowmeltElement element = null;
        if (other != null && method != null) {
            // Built by the target model's snowmelt method from the source element and marked
            // dirty.
            element = method.createElementFrom(other, this);
            element.setDirty(true);
        }
        return element;
    }

    private EtMethod copyEvapotranspiration(EtMethod other, EvapMethodBase method) {
        EtMethod met = null;
        if (other != null && method != null) {
            // Built by the target model's evapotranspiration method from the source and marked
            // dirty.
            met = method.copyMet(other, this);
            met.setDirty(true);
        }
        return met;
    }

    @Override
    public void onUnitChanged(TimeStep timeStep) {
        // After the base, precipitation and evapotranspiration are told of the new unit; any
        // NullPointerException, whether from a missing component or from inside the call, is
        // logged at WARNING and the next step still runs.
        super.onUnitChanged(timeStep);
        try {
            getPrecipitation().onUnitChanged(timeStep);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().onUnitChanged(timeStep);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void setIndex(int days) {
        // The context's unit system, not the argument, is passed to the base and to
        // evapotranspiration.
        int unitSystem = getContext().getUnitSystem();
        super.setIndex(unitSystem);
        try {
            // Evapotranspiration receives the same unit system value as the base.
            getEvapotranspiration().setTimeStep(unitSystem);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    // The names the basin's compute uses for the steps of a run: readying the series, each time
    // step, and the end of the run.

    public void prepare() {
        // Starts the run: cell layout, the evapotranspiration check, then the base compute.
        execute();
    }

    public void writeState(TimeStep timeStep) {
        // Runs applyReset for the step.
        applyReset(timeStep);
    }

    public void computeStep(TimeStep timeStep) {
        applyTimeStep(timeStep);
    }

    public void updateStep(TimeStep timeStep) {
        // Forwards the step to onUnitChanged.
        onUnitChanged(timeStep);
    }

    public void update(int interval) {
        // Goes through setIndex, so the interval argument itself does not reach the components.
        setIndex(interval);
    }

    public void finish() {
        refreshSeries();
    }

    public void clearData() {
        // Invalidates the cached values of the base and each attached component.
        clearComputedData();
    }

    /** A basin cell joins the compute: the components add it as a listener. */
    public void applyBasinElement(BasinBase element) {
        applyDataContext(element);
    }

    /** A basin cell is finished: the components let it go. */
    public void registerElement(BasinBase element) {
        applyBasinListener(element);
    }

    // Other names callers use for the components and their series.

    public EtMethod getEvapMethod() {
        return getEvapotranspiration();
    }

    public SnowmeltElement getSnowComponent() {
        return getSnowmelt();
    }

    public PrecipEvent getPrecipComponent() {
        return getPrecipitation();
    }

    public SimulationTimeSeries getIncrementalPrecip() {
        return getPrecipitation().getIncrementalSeries();
    }

    public SimulationTimeSeries getCumulativePrecip() {
        return getPrecipitation().getCumulativeSeries();
    }

    public MetComponent2 getMethodInstance(MetComponentBase method) {
        return getComponent(method);
    }

    public List<Parameter<?>> getParameters() {
        return getParameterList();
    }

    public List<ModelParameter> getForecastParameters() {
        return getModelParameters();
    }

    public int setParameter(Parameter<?> parameter, HecDouble value) {
        return applyParameterValue(parameter, value);
    }

    /**
     * Each component is handled in its own try, so a missing one logs a warning and the rest still
     * release. Evapotranspiration releases its listeners rather than data, and the radiation
     * components get no call here.
     */
    public void releaseResources() {
        try {
            getPrecipitation().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().releaseData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().releaseListeners();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Load order: precipitation, gridded pressure, snowmelt, temperature, wind, dew point, then
     * accumulators for longwave and shortwave radiation, and finally evapotranspiration's
     * listeners. Each step is guarded so one missing component does not stop the rest.
     */
    public void loadResources() {
        try {
            getPrecipitation().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().loadData();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getLongwaveRadiation().createAccumulator();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getShortwaveRadiation().createAccumulator();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().initListeners();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Reached through registerElement: each data component removes the element as a basin
     * listener, while longwave and shortwave radiation accumulate weighted values for it. Every
     * step is guarded separately.
     */
    public void applyBasinListener(BasinQuantities root) {
        try {
            getPrecipitation().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getLongwaveRadiation().accumulateWeighted(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getShortwaveRadiation().accumulateWeighted(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().removeBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Per-unit calls: precipitation, gridded pressure, dew point and evapotranspiration remove the
     * unit listener; snowmelt, temperature and wind add it; longwave radiation finishes the step
     * and shortwave applies its averages. Each call is guarded by its own try.
     */
    public void applyUpdate(TimeStep unit) {
        try {
            getPrecipitation().removeUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().removeUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().addUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().addUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().addUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().removeUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getLongwaveRadiation().finishStep(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getShortwaveRadiation().applyAverages(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().removeUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Reached through writeState: precipitation, pressure, temperature and dew point reset for the
     * unit, snowmelt removes the unit listener, wind gets onUnitChanged and evapotranspiration
     * adds the unit listener.
     */
    public void applyReset(TimeStep unit) {
        try {
            getPrecipitation().resetForUnit(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().resetForUnit(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().removeUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().resetForUnit(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().onUnitChanged(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().resetForUnit(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().addUnitListener(unit);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
        
    /**
     * Reached through applyBasinElement: the element is added as a basin listener to all seven
     * data components; radiation is not included. Each call is guarded so a missing component only
     * logs.
     */
    public void applyDataContext(BasinQuantities root) {
        try {
            getPrecipitation().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getGridComponent().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getSnowmelt().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getTemperature().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getWind().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getDewPoint().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
        try {
            getEvapotranspiration().addBasinListener(root);
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
        
    /**
     * The argument is cast to MetComponent, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareByName((MetComponent) o);
    }
}
