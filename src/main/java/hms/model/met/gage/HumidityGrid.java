/*
 * Supplies relative humidity to basin elements from a named humidity grid and converts it to dew
 * point using the model's temperature. For each time step the grid, read for a window moved by the
 * computed time-shift minutes, is loaded once into cachedGrid. Per-element values are memoized in
 * valueCache until a different step is loaded, and cell indices come from a lazily built
 * CellIndexCache. applyTimeWindow instead fills each element gage's humidity series across the
 * whole simulation, and computeRate prefers such a loaded gage over the grid. A
 * HumidityGridListener drops the caches whenever the grid data changes, and changes to the grid
 * name or time shift are pushed to HumidityGridSubscriber methods.
 */
package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.Element2;
import hms.model.CellIndexCache;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.GridSnapshot;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.GridMetMethod;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class HumidityGrid extends ElementBase implements GridMetMethod {

    /**
     * Read and written under lock in getGridName and setGridName; an empty string means no grid is
     * chosen.
     */
    private String gridName;
    /**
     * Watches the grid currently named; updateListener replaces it whenever the name changes.
     */
    private HumidityGridListener gridListener;
    /**
     * Values per element for the step held in cachedGrid; loadGrid clears it when a different step
     * is requested, and reset clears it too.
     */
    private final Map<Element2, Double> valueCache = new HashMap<>();
    /**
     * Volatile so getInterpolator can read it without holding the monitor; reset disables it so
     * the next lookup rebuilds it from the current grid.
     */
    private volatile CellIndexCache interpolator;

    @SuppressWarnings("this-escape")
    HumidityGrid(final MetModel parent) {
        super(parent);
        gridName = "";
        gridListener = null;
        interpolation = TimeShiftMethod.create(TimeShiftType.NONE);
    }

    /**
     * Copies the name and the time-shift method and registers its own listener on the grid; both
     * caches start empty.
     */
    HumidityGrid(final HumidityGrid clone, final MetModel parent) {
        super(clone, parent);
        gridName = clone.getGridName();
        updateListener(gridName);
        interpolation = clone.interpolation;
    }

    /**
     * Called by the grid listener when the humidity grid changes: the cached grid and values are
     * dropped so they are read again.
     */
    void invalidate() {
        // Clearing the grid first makes the next loadGrid miss and read the grid again instead of
        // reusing stale cells.
        cachedGrid = null;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        // Disabling the index cache, rather than dropping it, makes getInterpolator treat it as
        // stale and rebuild it.
        if (interpolator != null) {
            interpolator.disable();
        }
        valueCache.clear();
    }

    @Override
    public DewPointMethodType getDewPointType() {
        return DewPointMethodType.GRID_HUMIDITY;
    }

    @Override
    public boolean isIntervalBased() {
        return false;
    }

    @Override
    public boolean isGridBased() {
        return true;
    }

    @Override
    public HumidityMeasureType getVariable() {
        return HumidityMeasureType.RELATIVE_HUMIDITY;
    }

    @Override
    public AbstractGageMet createElementData(final MetComponent observer) {
        AbstractGageMet series = new GridHumidity(observer, getUnitSystem());
        series.setDataSource(getModel().getDataSources());
        return series;
    }

    @Override
    public AbstractGageMet copyElementData(final AbstractGageMet gage, final MetComponent observer) {
        return new GridHumidity(gage, observer);
    }

    /**
     * No name adds one error when the model requires a grid and otherwise only logs a warning that
     * adds nothing to the count. A named grid that is not registered, or registered but not
     * available, adds one error. The total also includes the base class's count.
     */
    @Override
    public int validateElements(List<? extends MetComponent> projectElements) {
        int result = 0;
        String gridName = getGridName();
        
        if (gridName == null || gridName.length() == 0) {
            Object[] params = new Object[0];
            if (isGridRequired()) {
                ++result;
                addMessage(24750, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                addMessage(24750, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        } else {
            TimeStamp data = findGridData();
            if (data == null) {
                ++result;
                Object[] params = new Object[1];
                params[0] = gridName;
                addMessage(24751, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if (!data.isAvailable()) {
                ++result;
                Object[] params = new Object[1];
                params[0] = gridName;
                addMessage(24752, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        return result + super.validateElements(projectElements);
    }

    private boolean isGridRequired() {
        return getModel().requiresGrid();
    }
    /**
     * interpolation is the time-shift method; timeShift holds the minutes it computes, refreshed
     * in resetElementCounters and used to move each step's window before the grid is read.
     */
    private TimeShiftMethod interpolation;
    private int timeShift;

    /**
     * Recomputes the shift and then drops the cached grid and values, so a new run starts from
     * fresh data.
     */
    @Override
    public void resetElementCounters(List<? extends MetComponent> projectElements) {
        super.resetElementCounters(projectElements);
        timeShift = computeInterpolation();
        invalidate();
    }
    /**
     * The grid read for one step; loadGrid uses its start and end as the cache key.
     */
    private GridSnapshot cachedGrid;

    /**
     * When the component type is in failListeners every element is processed; otherwise only those
     * that selectUnflagged returns. The resulting gages get one value per simulation step and are
     * then completed, and an element is marked loaded only if its series reports available.
     */
    @Override
    public void applyTimeWindow(List<? extends MetComponent> elements, String request, Set<MetComponentType2> failListeners) {
        List<? extends MetComponent> list;
        if (failListeners.contains(getComponentType())) {
            list = new ArrayList<>(elements);
        } else {
            list = selectUnflagged(elements);
        }
        if (list.isEmpty()) {
            return;
        }
        Project2 project = getProject();
        HecTime endTime = project.getCutoff();
        // If the cutoff is defined and later than the latest time of the whole list, no element
        // needs filling.
        if (endTime.isDefined() && endTime.greaterThan(getLatestTime(list))) {
            return;
        }
        List<AbstractGageMet> elements2 = new ArrayList<>();
        List<MetComponent> startTimes = new ArrayList<>();
        // Reuses a one-element list so getLatestTime can test each element on its own with the
        // same cutoff rule.
        for (MetComponent element : list) {
            startTimes.clear();
            startTimes.add(element);
            if (endTime.isDefined() && endTime.greaterThan(getLatestTime(startTimes))) {
                continue;
            }
            elements2.add(element.getGage());
        }
        TimeStamp dataSet = findGridData();
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        TimeStep step = TimeStep.first(project);
        // Walks from the first project step until a step starts at or after the project end.
        while (step.getStart().isBefore(end)) {
            // The grid is read for the window moved by timeShift, while the value is stored under
            // the original step.
            TimeStep tail = step.shift(timeShift);
            FloatGrid currentData = dataSet.getGrid(tail.getStart(), tail.getEnd(), 2);
            if (currentData != null) {
                cachedGrid = GridSnapshot.builder().grid(currentData).start(tail.getStart()).end(tail.getEnd()).build();
                for (AbstractGageMet elem : elements2) {
                    Element2 element = elem.getOwner().getHydrologicModel();
                    int[] idxs = getInterpolator().getIndices(element);
                    double data = cachedGrid.valueAt(idxs);
                    elem.getHumiditySeries().setValueAfter(step, data);
                }
            } else {
                // no grid for this step: store the missing-value marker
                for (AbstractGageMet elem : elements2) {
                    elem.getHumiditySeries().setValueAfter(step, -3.4028234663852886E38);
                }
            }
            step = step.next();
        }
        for (AbstractGageMet element : elements2) {
            element.getHumiditySeries().complete();
            if (element.getHumiditySeries().isAvailable()) {
                element.setLoaded(true);
            }
        }
    }
    /**
     * Guards only the reads and writes of gridName.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Gets relative humidity through computeRate, then converts it to dew point using the model
     * temperature for the same element and step.
     */
    @Override
    public double computeHumidity(Element2 element, TimeStep time) {
        double result = computeRate(element, time);
        return DewPointMath.dewPointFromHumidity(result, getModel().getTemperature(element, time));
    }

    /**
     * Batch form: temperatures come from the temperature method for the same members, and index i
     * of the humidity array is paired with index i of the temperature array.
     */
    @Override
    public double[] computeHumidities(Element2[] members, TimeStep time) {
        double[] result = computeRates(members, time);
        double[] gage = getModel().getTemperatureMethod().getValues(members, time);
        for (int i=0; i<result.length; ++i) {
            result[i] = DewPointMath.dewPointFromHumidity(result[i], gage[i]);
        }
        return result;
    }

    /**
     * An element whose basin is defined and whose gage was filled by applyTimeWindow reads that
     * gage. Otherwise loadGrid runs before the cache is checked, because it empties valueCache
     * when the step differs, so a cached value is only ever returned for the current step.
     */
    @Override
    public double computeRate(Element2 element, TimeStep time) {
        AbstractGageMet gage = findElement(element.getBasin().getName());
        if (element.isBasinDefined() && gage.isLoaded()) {
            return gage.getHumidityAt(time);
        }
        
        GridSnapshot current = loadGrid(time);
        if (valueCache.containsKey(element)) {
            return valueCache.get(element);
        }
        double v = current.valueAt(getInterpolator().getIndices(element));
        valueCache.put(element, v);
        return v;
    }

    /**
     * The grid for the step is loaded once for all members. Unlike computeRate, the cache is
     * checked before the gage test, and values read from gages are cached as well.
     */
    @Override
    public double[] computeRates(Element2[] members, TimeStep time) {
        double[] result = new double[members.length];
        Arrays.fill(result, Double.NaN);
        GridSnapshot current = loadGrid(time);
        for (int i=0; i<members.length; ++i) {
            Element2 element = members[i];
            if (valueCache.containsKey(element)) {
                result[i] = valueCache.get(element);
                continue;
            }
            AbstractGageMet gage = findElement(element.getBasin().getName());
            if (element.isBasinDefined() && gage.isLoaded()) {
                result[i] = gage.getHumidityAt(time);
            } else {
                result[i] = current.valueAt(getInterpolator().getIndices(element));
            }
            valueCache.put(element, result[i]);
        }
        return result;
    }    

    /**
     * A cache hit needs both the start and the end to equal the step's. On a miss valueCache is
     * cleared even when no grid can be read, and cachedGrid keeps its old contents. A missing grid
     * record, or no grid for the shifted window, yields GridSnapshot.empty(), which is not cached,
     * so the next call tries to read again. The snapshot is keyed by the unshifted step even
     * though its data came from the shifted window.
     */
    private GridSnapshot loadGrid(TimeStep stepTime) {
        // Test if this is the same step time as it is cached
        if (cachedGrid != null && cachedGrid.getStart().equals(stepTime.getStart())
                && cachedGrid.getEnd().equals(stepTime.getEnd())) {
            return cachedGrid;
        } else {
            // clear cache since we are loading a new grid...
            valueCache.clear();
        }

        TimeStamp data = findGridData();
        if (data == null) {
            return GridSnapshot.empty();
        } else {
            TimeStep adjusted = stepTime.shift(timeShift);
            FloatGrid currentData = data.getGrid(adjusted.getStart(), adjusted.getEnd(), 2);
            if (currentData == null) {
                return GridSnapshot.empty();
            }
            cachedGrid = GridSnapshot.builder().grid(currentData).start(stepTime.getStart()).end(stepTime.getEnd()).build();
            return cachedGrid;
        }
    }

    /**
     * Reads the volatile field once into a local. If the cache is missing or disabled, a new one
     * is built under the object monitor from the current grid's indexer and then published.
     */
    private CellIndexCache getInterpolator() {
        CellIndexCache interpolator = this.interpolator;
        if (interpolator == null || !interpolator.isEnabled()) {
            synchronized(this) {
                TimeStamp series = findGridData();
                this.interpolator = new CellIndexCache(series.getIndexer());
                interpolator = this.interpolator;
            }
        }
        return interpolator;
    }

    /**
     * Looks the grid up again on every call, by name and humidity type, in the shared registry;
     * the result may be null, which validateElements reports.
     */
    TimeStamp findGridData() {
        String gridName = getGridName();
        return ProjectDataRegistry.getGridData().getGridInfo(gridName, DataType.HUMIDITY);
    }

    @Override
    public String getGridName() {
        lock.lock();
        try {
        	return gridName;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Names that are equal under the project's name comparator return with no change or
     * notification, and a null on either side skips that test. Otherwise the name and listener are
     * replaced under the lock. Subscribers are notified in the finally block after unlocking, so
     * their callbacks run without the lock, and the early return leaves needNotify false.
     */
    @Override
    public void setGridName(String gridName) {
        boolean needNotify = false;
        String subscriberName = "";
        lock.lock();
        try {
            // short-cut if already set...
            if (this.gridName != null && gridName != null) {
                if (DataUtil.nameComparator().equals(this.gridName, gridName)) {
                    return;
                }
            }
            this.gridName = gridName;
            updateListener(this.gridName);
            needNotify = true;
            subscriberName = this.gridName;
        } finally {
        	lock.unlock();
            if (needNotify) {
                notifySubscribers(subscriberName);
            }
        }
    }

    /**
     * Disposes of the old watcher first so it no longer invalidates this grid; a new one is
     * attached only for a non-empty name that the registry resolves to a grid.
     */
    private void updateListener(String gridName) {
        if (gridListener != null) {
            gridListener.dispose();
            gridListener = null;
        }
        if (gridName != null && gridName.length() > 0) {
            CropGrid grid = ProjectDataRegistry.getGridData().getElementFor(gridName, DataType.HUMIDITY);
            if (grid != null) {
                gridListener = new HumidityGridListener(this, grid);
            }
        }
    }

    /**
     * When the renamed humidity grid o matches the current name, the grid name follows the rename
     * to s and the count rises by one.
     */
    @Override
    public int replaceDataCategories(String o, String s, DataType dt) {
        int n = super.replaceDataCategories(o, s, dt);
        if (dt.equals(DataType.HUMIDITY) && DataUtil.nameComparator().equals(o, getGridName())) {
            if (s.length() > 0) {
                setGridName(s);
            } else {
            	setGridName("");
            }
            ++n;
        }
        return n;
    }

    /**
     * Registers the grid as a humidity reference of the source; does nothing when no name is set.
     */
    @Override
    public void applyDataTo(DataSource2 source) {
        String gridName = getGridName();
    	if (gridName != null && gridName.length() > 0) {
            source.addReference(new GageReference(source, gridName, DataType.HUMIDITY));
        }
    }

    /**
     * Calls the base collectRecords directly, because this class's collectRecords calls attach and
     * would otherwise recurse.
     */
    @Override
    public void attach(DataSource2 data) {
        super.collectRecords(data);
        applyDataTo(data);
    }

    /** The data sources are collected through attach: the components' series and the grid. */
    @Override
    public void collectRecords(DataSource2 data) {
        attach(data);
    }

    /**
     * Base properties are read first and mark their own lines used. The loop then applies each
     * unused HumidityGridName line and stops at the first unused End line. The time-shift method
     * is read from the whole list, not only from the lines before End.
     */
    @Override
    public void readParameters(List<ParsedLine> lines) {
        setEventsEnabled(false);
        readBaseProperties(lines);

        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("HumidityGridName")) {
                setGridName(line.value);
                line.used = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("End")) {
                line.used = true;
                break;
            }
        }
        interpolation = TimeShiftMethod.readFrom(lines);
        setEventsEnabled(true);
    }

    /**
     * Writes the base properties, the grid name line when one is set, the time-shift method, and
     * then the End: line that readParameters stops at; always returns 0.
     */
    @Override
    public synchronized int writeParameters(PrintWriter o) {
        super.writeParameters(o);
        String gridName = getGridName();
        if (gridName != null && gridName.length() > 0) {
            o.println("     Humidity Grid Name: " + gridName);
        }
        interpolation.print(o);
        o.println("End:");
        return 0;
    }

    /**
     * Collects into a fresh list those of getMethods' results that are HumidityGridSubscriber, so
     * the notifiers iterate a copy.
     */
    private synchronized List<HumidityGridSubscriber> getSubscribers() {
        List<HumidityGridSubscriber> subscribers = new ArrayList<>();
        for (MetMethod m : getMethods()) {
            if (m instanceof HumidityGridSubscriber) {
                subscribers.add((HumidityGridSubscriber)m);
            }
        }
        return subscribers;
    }

    /**
     * Marks this method modified before telling each subscriber the new name.
     */
    private void notifySubscribers(String subscriberName) {
        markModified();
        for (HumidityGridSubscriber subscriber : getSubscribers()) {
            subscriber.onGridName(subscriberName);
        }
    }

    private void notifyInterpolationChanged() {
        markModified();
        for ( HumidityGridSubscriber subscriber : getSubscribers()) {
            subscriber.onInterpolation(interpolation);
        }
    }
    
    @Override
    public void setCount(int newSize) {
    }

    @Override
    public void assignGridName(String name) {
        setGridName(name);
    }

    @Override
    public String getName() {
        return getGridName();
    }

    @Override
    public DataType getDataKind() {
        return DataType.HUMIDITY;
    }

    /**
     * An equal method is ignored; otherwise subscribers are notified. timeShift is not recomputed
     * here; that happens in resetElementCounters.
     */
    @Override
    public synchronized void setInterpolation(TimeShiftMethod iType) {
        if (interpolation.equals(iType)) {
            return;
        }
        interpolation = iType;
        notifyInterpolationChanged();
    }

    @Override
    public TimeShiftType getInterpolationType() {
        return interpolation.getMethod();
    }

    /**
     * Minutes of shift derived from the project and the current grid record.
     */
    @Override
    public synchronized int computeInterpolation() {
        Project2 p = getProject();
        TimeStamp series = findGridData();
        return interpolation.computeMinutes(p, series);
    }

    @Override
    public LocalDateTime getStartTime() {
        return findGridData().getStartDate().toLocalDateTime();
    }

    @Override
    public int countOf(List<BasinElement2> cheked) {
        return 0;
    }
}
