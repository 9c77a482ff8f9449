package hms.model.met.pressure;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.CellIndexCache;
import hms.model.TimeStep;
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
import hms.model.met.TimeShiftable;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.grid.FloatGrid;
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

/**
 * A Pressure Method that retrieves its data from a CropGrid.
 */
public class PressureGridController extends AtmosphericPressureMethod implements TimeShiftable {
    // Guards access to the grid name.
    private final ReentrantLock lock = new ReentrantLock();

    // The name of the Grid in HMS.
    private String gridName;
    // Listens for updates to the Grid.
    private PressureGridListener gridListener;
    // The time shift applied to all HMS Time Steps when mapping to the Grid's time line.
    private TimeShiftMethod pressureSource;
    // The time shift that corresponds to the above method.
    private int timeShift;
    // The grid data.
    private GridSnapshot dataCache;

    // Element Values from the last requested time step.
    private final Map<Element2, Double> valueCache = new HashMap<>();

    // Interpolates grid cell values for model elements.
    private volatile CellIndexCache interpolator;


    /**
     * Starts with no grid and no time shift, so until a name is set, getDataSet looks up an empty
     * label.
     */
    PressureGridController(MetModel model) {
        super(model);
        gridName = "";
        gridListener = null;
        pressureSource = TimeShiftMethod.create(TimeShiftType.NONE);
    }


    /**
     * The copy takes the source's grid name and its own listener on the same grid, and shares the
     * source's time-shift object.
     */
    PressureGridController(PressureGridController source, MetModel model) {
        super(source, model);
        gridName = source.getLabel();
        // Hook up the listener.
        updateListener(gridName);
        pressureSource = source.pressureSource;
    }


    /**
     * Called by the grid listener when the pressure grid changes: the sampled data and cached
     * values are dropped.
     */
    void notifyGridChanged() {
        dataCache = null;
        clearCache();
    }

    @Override
    public void clearCache() {
        // Interpolator is reset rather than dropped, so a valid one is reused; the per-step
        // element values are discarded.
        super.clearCache();

        if (interpolator != null) {
            interpolator.clearCache();
        }

        valueCache.clear();
    }


    @Override
    public PressureMethod getMethod() {
        return PressureMethod.GRID_PRESSURE;
    }


    @Override
    public boolean isInterpolated() {
        return false;
    }


    @Override
    public boolean hasFixedValues() {
        return true;
    }


    @Override
    public AtmosphericPressureMethod2 createSeries(MetComponent component) {
        AtmosphericPressureMethod2 series = new GridPressureMethod(component, getUnitSystem());
        series.setLastModified(getDefaultTime());

        return series;
    }


    @Override
    public AtmosphericPressureMethod2 copySeries(AtmosphericPressureMethod2 series, MetComponent component) {
        AtmosphericPressureMethod2 copy = new GridPressureMethod(series, component);
        copy.setLapseRateMethod(component.getLapseRate());

        return copy;
    }


    @Override
    public int countErrors(List<? extends MetComponent> list) {
        int errors = 0;
        String name = getLabel();

        // A missing grid name is an error only when the met model requires pressure; otherwise it
        // is a warning and adds nothing to the count.
        if ((name == null) || (name.length() == 0)) {
            Object[] args = new Object[0];
            if (isRequired()) {
                errors++;
                reportError(24900, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            else {
                reportError(24900, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        else {
            TimeStamp ds = getDataSet();

            // A named grid that is not found and one that is found but invalid are reported under
            // different codes, each counting as one error.
            if (ds == null) {
                errors++;
                Object[] args = {name};
                reportError(24901, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            else if (!ds.isValid()) {
                errors++;
                Object[] args = {name};
                reportError(24902, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        return errors + super.countErrors(list);
    }


    private boolean isRequired() {
        return getModel().isPressureRequired();
    }


    @Override
    public void resetSeries(List<? extends MetComponent> list) {
        super.resetSeries(list);
        // The time shift is recomputed on every reset because it depends on both the project
        // window and the current data set.
        timeShift = getTimeShift();
        invalidateData();
    }


    // Fills the ReferenceSeries for the elements in the List.

    @Override
    public void attachSeries(List<? extends MetComponent> list, String lf, Set<MetComponentType2> types) {
        // If the list includes the selected element, then calculate all the elements.
        List<? extends MetComponent> inList = types.contains(getComponentType()) ? new ArrayList<>(list) : selectUnflagged(list);
        // Nothing to update, so the project and the grid are not touched.
        if (inList.isEmpty()) {
            return;
        }

        Project2 project = getProject();
        HecTime startTime = project.getStartTime();
        // Check if any of the elements should be left out of the update.
        if (!startTime.isDefined() || !startTime.greaterThan(getLatestTime(inList))) {
            // Collect the series of the elements that need to be updated.
            List<AtmosphericPressureMethod2> calculationList = new ArrayList<>();
            List<MetComponent> subList = new ArrayList<>();

            for (MetComponent component : inList) {
                subList.clear();
                subList.add(component);

                // The same test per element keeps components whose data already cover the run out
                // of the recalculation.
                if (!startTime.isDefined() || !startTime.greaterThan(getLatestTime(subList))) {
                    calculationList.add(component.getAtmosphericPressure());
                }
            }

            // Calculate values for each ReferenceSeries directly from the grid.
            TimeStamp ds = getDataSet();
            LocalDateTime endTime = project.getEndTime().getLocalDateTime();

            // Get a TimeStep for the start of the run.
            TimeStep time = TimeStep.first(project);
            while (time.getStart().isBefore(endTime)) {
                // Get the time stamp for the corresponding time in the Grid.
                TimeStep mapped = time.shift(timeShift);
                // The grid is read at the shifted time, but values are stored against the
                // unshifted model step.
                FloatGrid grid = ds.getGrid(mapped.getStart(), mapped.getEnd(), 2);

                // The sampler built here replaces dataCache, so a later getDataFor call for the
                // same step reuses it.
                if (grid != null) {
                    // Wrap the grid data for the data sampler to use.
                    valueCache.clear();
                    dataCache = GridSnapshot.builder()
                            .grid(grid)
                            .start(time.getStart())
                            .end(time.getEnd()).build();

                    // Calculate values from the wrapper.
                    for (AtmosphericPressureMethod2 series : calculationList) {
                        // Get the model element of the series.
                        Element2 element = series.getMet().getHydrologicModel();
                        int[] index = getInterpolator().getIndices(element);
                        double data = dataCache.valueAt(index);
                        series.getSeries().setValue(time, data);
                    }
                } else {
                    for (AtmosphericPressureMethod2 series : calculationList) {
                        // A step with no grid gets the negative of Float.MAX_VALUE instead of NaN,
                        // marking it as missing.
                        series.getSeries().setValue(time, -3.4028234663852886E38);
                    }
                }

                // Iterate to the next time step for the next update.
                time = time.next();
            }

            // Clean up the updated lists.
            for (AtmosphericPressureMethod2 series : calculationList) {
                // Only series that report data after the refresh are flagged as ready.
                series.getSeries().refreshBuffer();
                if (series.getSeries().isAvailable()) {
                    series.setFlag(true);
                }
            }
        }
    }


    @Override
    public double computeValue(Element2 el, TimeStep time) {
        // Check if we already know the value.
        AtmosphericPressureMethod2 series = findSeries(el.getBasinElement().getName());
        // A precomputed series takes priority; the grid is read only when the element has no ready
        // series.
        if (el.isBasinDefined() && series.isReady()) {
            return series.valueAt(time);
        }
        // Check if we already have data for this time step.
        GridSnapshot data = getDataFor(time);

        // Get the value for the element.
        if (valueCache.containsKey(el)) {
            return valueCache.get(el);
        }
        else {
            int[] index = getInterpolator().getIndices(el);
            double value = data.valueAt(index);
            valueCache.put(el, value);
            return value;
        }
    }


    @Override
    public double[] computeValues(Element2[] el, TimeStep time) {
        // Set up a list corresponding to the elements.
        double[] values = new double[el.length];
        // NaN prefill; every slot is overwritten in the loop, so it matters only if the loop is
        // cut short.
        Arrays.fill(values, Double.NaN);

        // Check if we already have data for this time step.
        GridSnapshot data = getDataFor(time);

        // Get the values for each element.
        for (int i = 0; i < el.length; i++) {
            Element2 element = el[i];
            if (valueCache.containsKey(element)) {
                values[i] = valueCache.get(element);
            }
            else {
                AtmosphericPressureMethod2 series = findSeries(element.getBasinElement().getName());
                if (element.isBasinDefined() && series.isReady()) {
                    values[i] = series.valueAt(time);
                }
                else {
                    int[] index = getInterpolator().getIndices(element);
                    values[i] = data.valueAt(index);
                }

                // Series values are cached too, so each element is resolved once per time step.
                valueCache.put(element, values[i]);
            }
        }

        return values;
    }


    private GridSnapshot getDataFor(TimeStep step) {
        // Check if we already have data for this time step.
        if (dataCache == null || !dataCache.getStart().equals(step.getStart()) || !dataCache.getEnd().equals(step.getEnd())) {
            valueCache.clear();

            // Perform the data import.
            TimeStamp ds = getDataSet();
            if (ds == null) {
                // A missing data set or grid gives an empty sampler and leaves dataCache
                // unchanged, so the next call tries the read again.
                return GridSnapshot.empty();
            }

            TimeStep time = step.shift(timeShift);
            FloatGrid grid = ds.getGrid(time.getStart(), time.getEnd(), 2);
            if (grid == null) {
                return GridSnapshot.empty();
            }

            // Wrap the grid data for the Forcing Function to call.
            dataCache = GridSnapshot.builder().grid(grid).start(step.getStart()).end(step.getEnd()).build();
        }

        return dataCache;
    }


    /**
     * Returns the Interpolator for assigning data to model elements.
     */
    private CellIndexCache getInterpolator() {
        // Read the volatile field only once.
        CellIndexCache localInterpolator = interpolator;
        // The volatile field is read once into a local so the null check and validity check apply
        // to the same instance.
        if (localInterpolator != null && localInterpolator.isEnabled()) {
            return localInterpolator;
        }

        // Construct a new Interpolator for the current grid.
        synchronized (this) {
            // A stale or missing interpolator is rebuilt from the current data set's grid
            // definition; this throws if getDataSet returns null.
            interpolator = new CellIndexCache(getDataSet().getIndexer());

        }
        return interpolator;
    }


    /**
     * Get the grid data set for the currently referenced data.
     */
    TimeStamp getDataSet() {
        String name = getLabel();

        return ProjectDataRegistry.getGridData()
                .findDataSet(name, DataType.AIR_PRESSURE);
    }


    @Override
    public String getLabel() {
        lock.lock();
        try {
            // gridName is read under the same lock that setScenario writes it with.
            return gridName;
        }
        finally {
            lock.unlock();
        }
    }


    @Override
    public void setScenario(String name) {
        lock.lock();
        String notification = "";
        boolean notify = false;

        try {
            // A null on either side always counts as a change; otherwise names are compared with
            // the project's name comparer.
            if (gridName == null || name == null
                    || !DataUtil.nameComparer().equals(gridName, name)) {
                // Change the values.
                gridName = name;
                // Update the listener for the new name.
                updateListener(gridName);

                notify = true;
                notification = gridName;
            }
        }
        finally {
            lock.unlock();
            // Observers are notified after the lock is released, so callbacks that call getLabel
            // do not run while it is held.
            if (notify) {
                notifyNameChanged(notification);
            }
        }
    }


    private void updateListener(String gridName) {
        // Drop the current listener.
        if (gridListener != null) {
            gridListener.detach();
            gridListener = null;
        }

        if (gridName != null && gridName.length() > 0) {
            // Hook up the listener.
            CropGrid grid = ProjectDataRegistry.getGridData().findGrid(gridName, DataType.AIR_PRESSURE);
            // A name with no matching grid leaves no listener at all.
            if (grid != null) {
                gridListener = new PressureGridListener(this, grid);
            }
        }
    }


    @Override
    public int replaceDataCategories(String oldName, String newName, DataType dataType) {
        int count = super.replaceDataCategories(oldName, newName, dataType);

        if (dataType.equals(DataType.AIR_PRESSURE)) {
            if (DataUtil.nameComparer().equals(oldName, getLabel())) {
                // Both branches end in setScenario; an empty new name clears the reference.
                if (newName.length() > 0) {
                    setScenario(newName);
                } else {
                    setScenario("");
                }
                // The count grows only when this method actually referenced the renamed
                // air-pressure grid.
                count++;
            }
        }

        return count;
    }


    @Override
    public synchronized void setTimeShiftMethod(TimeShiftMethod method) {
        // An equal method is ignored, so observers are not notified for it.
        if (pressureSource.equals(method)) {
            return;
        }

        // Change the values.
        pressureSource = method;

        notifySourceChanged();
    }


    @Override
    public TimeShiftType getTimeShiftType() {
        return pressureSource.getMethod();
    }


    @Override
    public synchronized int getTimeShift() {
        return pressureSource.computeMinutes(getProject(), getDataSet());
    }


    @Override
    public LocalDateTime getVariable() {
        return getDataSet().getStartTime()
                .toLocalDateTime();
    }


    @Override
    public void registerWith(DataSource2 ds) {
        String name = getLabel();
        // An empty name registers no reference.
        if (name != null && name.length() > 0) {
            ds.addReference(new GageReference(ds, name, DataType.AIR_PRESSURE));
        }
    }


    @Override
    public void propagateSettings(DataSource2 ds) {
        super.propagateSettings(ds);
        registerWith(ds);
    }


    @Override
    public void applyParameters(List<ParsedLine> list) {
        // Suppress listener notifications.
        setNotificationsEnabled(false);

        readBaseProperties(list);

        // Apply the parameters for this method.
        for (ParsedLine pl : list) {
            if (pl.used) {
                continue;
            }

            // Parsing stops at the first unused End line; later lines are left for other readers.
            if (pl.key.equalsIgnoreCase("PressureGridName")) {
                setScenario(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("End")) {
                // Stop at the End block command.
                pl.used = true;
                break;
            }
        }

        // The time shift is read after the loop and assigned directly, so setSource and its
        // notification are skipped.
        pressureSource = TimeShiftMethod.readFrom(list);

        // Turn notifications back on.
        setNotificationsEnabled(true);
    }


    @Override
    public synchronized int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);

        String data = getLabel();
        if (data != null && data.length() > 0) {
            writer.println("     Pressure Grid Name: " + data);
        }

        pressureSource.print(writer);

        // End: closes the block that applyParameters stops at when reading.
        writer.println("End:");
        return 0;
    }


    @Override
    public void setTimeStep(int prop) {
    }


    private synchronized List<PressureGridObserver> getPressureListeners() {
        List<PressureGridObserver> list = new ArrayList<>();
        // Only listeners that are PressureGridObserver receive grid-specific callbacks; a copy is
        // returned so callers iterate outside the lock.
        for (MetMethod method : getListeners()) {
            if (method instanceof PressureGridObserver) {
                list.add((PressureGridObserver) method);
            }
        }
        return list;
    }


    private void notifyNameChanged(String name) {
        notifyListenersChanged();
        for (PressureGridObserver observer : getPressureListeners()) {
            observer.onNameChanged(name);
        }
    }


    private void notifySourceChanged() {
        notifyListenersChanged();
        for (PressureGridObserver observer : getPressureListeners()) {
            observer.onSourceChanged(pressureSource);
        }
    }

    /*
     *  Functions to support the GridDataMethod interface.
     */

    @Override
    public void setName(String name) {
        setScenario(name);
    }


    @Override
    public String getName() {
        return getLabel();
    }


    @Override
    public DataType getGridType() {
        return DataType.AIR_PRESSURE;
    }
}
