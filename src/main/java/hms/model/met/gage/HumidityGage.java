/*
 * Binds a station's relative humidity to a named humidity gage in the project data registry, fills
 * a DSS record from it for the run window, and serves humidity per time step. Dew point is not
 * stored; it is derived from that humidity and the station's air temperature at the same step.
 * Loading rejects a window containing invalid values with an error and ModelException2 before the
 * series is touched. The gage name is guarded by the component lock; a change clears the cached
 * registry entry and rebinds a HumidityGageListener, which clears it again when the gage record
 * changes. With the lock released, the component is then marked modified and the name passed to
 * the station and to each GridHumidityAdapter listener.
 */
package hms.model.met.gage;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.TimeStep;
import hms.model.ModelException2;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.GageSource;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetListener;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class HumidityGage extends AbstractGageMet implements GageSource
{

    /* Properties */

    private String gageName = "";
    /**
     * Registry entry for the named gage, filled lazily by loadRecord; null means not yet loaded,
     * so a name that resolves to no gage is retried on every call.
     */
    private DataEntry cachedRecord;
    /**
     * Listener on the bound gage's registry entry; replaced by bindGage on each name change and
     * null when no gage is bound.
     */
    private HumidityGageListener gageListener = null;

    /* Constructors */

    public HumidityGage(MetComponent station, int index)
    {
        super(station, index);
    }

    /**
     * Copies the name directly and binds a listener for it without going through
     * setHumidityGageName, so copying neither marks the component modified nor notifies listeners.
     */
    public HumidityGage(HumidityGage station, MetComponent container)
    {
        super(station, container);
        gageName = station.getHumidityGageName();
        bindGage(gageName);
    }

    /* Methods */

    @Override
    public DewPointMethodType getGageType()
    {
        return DewPointMethodType.GAGE_HUMIDITY;
    }

    @Override
    public HumidityMeasureType getMetType()
    {
        return HumidityMeasureType.RELATIVE_HUMIDITY;
    }

    @Override
    public int validate()
    {
        int result = super.validate();

        // Adds one error for an empty name, one for a name with no humidity gage, or the gage's
        // own error count when it has errors; a gage with 2 validation errors adds 2 to the
        // superclass result.
        String name = getHumidityGageName();
        if (name == null || name.length() == 0)
        {
            reportError(24700, new Object[] { getStationName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result += 1;
        }
        else
        {
            GageTimeSeriesSource gage = findGage(name);
            if (gage == null)
            {
                reportError(24701, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result += 1;
            }
            else
            {
                int errors = gage.validationErrors();
                if (errors > 0)
                {
                    reportError(24702, new Object[] { getStationName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result += errors;
                }
            }
        }
        return result;
    }

    GageTimeSeriesSource findGage(String name)
    {
        // Humidity gages are looked up by name among gages of the humidity type only.
        return ProjectDataRegistry.getGageData().getSeriesData(name, GageType.HUMIDITY);
    }

    @Override
    public void applySettings()
    {
        // The series takes this component's output unit system first, and the project's unit
        // system is then applied to it.
        getHumiditySeries().setOutputUnitSystem(getUnitSystem());
        getHumiditySeries().applyOutputUnitSystem(getStation().getMetModel().getProject().getUnitSystem());
    }

    @Override
    public void loadSeries(Project2 project)
    {
        final String gName = getHumidityGageName();
        GageTimeSeriesSource gage = findGage(gName);
        int interval = project.getIntervalMinutes();
        // Reading starts one interval after the project start: with a 15-minute interval and a
        // 06:00 start, the first value read is at 06:15 and the last at the end time.
        LocalDateTime s =  project.getStartTime().getLocalDateTime().plusMinutes(interval);
        LocalDateTime e = project.getEndTime().getLocalDateTime();

        doubleArrayContainer container = new doubleArrayContainer();
        gage.readValuesArray(s, e, interval, 2, 1, container);
        // A nonzero status means the gage values failed the check
        final int status = FileUtil.countInvalid(container.array);
        if (status != 0)
        {
            // The error names the gage, the station and the invalid count as text, and the
            // exception carries the same formatted message; the humidity series keeps whatever it
            // held before.
            Object[] params = new Object[]{
                    gName, getStationName(), Integer.toString(status)};
            reportError(24526, params,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.formatMessage(24526, params));
        }

        getHumiditySeries().setValues(container.array);
        getHumiditySeries().refreshBuffer();
    }

    @Override
    public double getDewPointAt(TimeStep unit)
    {
        // Dew point is derived from the stored humidity and the station's air temperature at the
        // same step, so it depends on the station's temperature input.
        return DewPointMath.dewPointFromHumidity(getHumidityAt(unit), getStation().getTemperature().getAirTemperature(unit));
    }

    @Override
    public double getHumidityAt(TimeStep unit)
    {
        return getHumiditySeries().getValueAfter(unit);
    }

    @Override
    public double getMinimum()
    {
        double result = Double.NaN;
        DataEntry record = loadRecord();
        if (record != null)
        {
            // The minimum comes from the record's default quantity; NaN when the name is empty or
            // no humidity gage entry is found.
            result = record.getDefaultQuantity().getMeasure().value();
        }
        return result;
    }

    @Override
    public double getMaximum()
    {
        double result = Double.NaN;
        DataEntry record = loadRecord();
        if (record != null)
        {
            // The maximum comes from the record's quantity value; NaN in the same cases as
            // getMinimum.
            result = record.getQuantity().getMeasure().value();
        }
        return result;
    }

    @Override
    public String getHumidityGageName()
    {
        // The name is read under the component lock so it never returns a value half-way through a
        // setHumidityGageName call.
        lock.lock();
        try
        {
            return this.gageName;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void setHumidityGageName(String gageName)
    {
        // propagateGageName runs only after the lock is released, so listeners are never called
        // while lock is held.
        String name = "";
        boolean changed = false;
        lock.lock();
        try
        {
            // Names equal under the registry's name collator count as unchanged, so nothing is
            // cleared, rebound or propagated; a null on either side always counts as a change.
            if (this.gageName != null && gageName != null && DataUtil.getNameCollator().equals(this.gageName, gageName))
            {
                return;
            }

            // Clearing the cache and rebinding happen inside the lock, so loadRecord, which takes
            // the same lock, cannot pair the new name with the old entry.
            this.gageName = gageName;
            clearCache();
            bindGage(this.gageName);
            changed = true;
            // The name is captured under the lock so the notification carries the value set here
            // even if another call changes it afterward.
            name = this.gageName;

        }
        finally
        {
            lock.unlock();
            if (changed)
            {
                propagateGageName(name);
            }
        }
    }

    private void bindGage(String gageName)
    {
        // The previous listener is detached before anything else, so an empty or unknown name
        // leaves no listener bound at all.
        if (gageListener != null)
        {
            gageListener.detach();
            gageListener = null;
        }

        if (gageName != null && gageName.length() > 0)
        {
            GageTimeSeriesSource gage = findGage(gageName);
            if (gage != null)
            {
                // The entry is fetched with the found gage's own name and type rather than the
                // requested name.
                DataEntry record = ProjectDataRegistry.getGageData().getEntry(gage.getName(), gage.getType());
                gageListener = new HumidityGageListener(this, record);
            }
        }
    }

    /**
     * Called by the gage listener when the gage record changes; the cached record is read again.
     */
    void onGageDataChanged()
    {
        // Only the cached entry is dropped; values already loaded into the humidity series stay as
        // they are.
        clearCache();
    }

    private void clearCache()
    {
        cachedRecord = null;
    }

    private DataEntry loadRecord()
    {
        lock.lock();
        try
        {
            if (cachedRecord == null)
            {
                // The name is first resolved through findGage, so a name with no humidity gage
                // leaves the cache null and is looked up again on the next call.
                String name = this.gageName;
                if (name != null && !name.isEmpty())
                {
                    GageTimeSeriesSource gage = findGage(name);
                    if (gage != null)
                    {
                        DataEntry entry = ProjectDataRegistry.getGageData().getEntry(gage.getName(), gage.getType());
                        cachedRecord = entry;
                    }
                }
            }
            return cachedRecord;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public int importData(String oldName, String newName, GageType gageType)
    {
        // The superclass rename runs first and its count is kept; one is added when this
        // component's own humidity gage is the one renamed.
        int result = super.renameGage(oldName, newName, gageType);
        if (gageType.equals(GageType.HUMIDITY) && DataUtil.getNameCollator().equals(oldName, getHumidityGageName()))
        {
            // An empty new name clears the gage name, which leaves no gage bound.
            if (newName.length() > 0)
            {
                setHumidityGageName(newName);
            }
            else
            {
                setHumidityGageName("");

            }
            ++result;
        }
        return result;
    }

    @Override
    public void collectData(DataSource2 sources)
    {
        super.collectData(sources);
        final String name = getHumidityGageName();
        if (name != null && name.length() > 0)
        {
            // Only a nonempty name is reported, and always as a humidity gage reference.
            sources.addReference(new GageReference(sources, name, GageType.HUMIDITY));
        }
    }

    @Override
    public void readInput(List<ParsedLine> lines)
    {
        // Events are off while lines are consumed; lines already marked used are skipped, and
        // parsing stops at the first unused EndDewPoint line, which is also marked used.
        setEventsEnabled(false);
        for (ParsedLine line : lines)
        {
            if (line.used)
            {
                continue;
            }

            // If several HumidityGageName lines appear before EndDewPoint, each one is applied in
            // turn and the last one wins.
            if (line.key.equalsIgnoreCase("HumidityGageName"))
            {
                setHumidityGageName(line.value);
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("EndDewPoint"))
            {
                line.used = true;
                break;
            }
        }
        setEventsEnabled(true);
    }

    @Override
    public synchronized int writeParameters(PrintWriter out)
    {
        // The block closes with the same End Dew Point line as the dew point gage, matching the
        // EndDewPoint key that readInput stops at; the name line is left out for an empty name.
        super.writeParameters(out);
        String name = getHumidityGageName();
        if (name != null && name.length() > 0)
        {
            out.println("     Humidity Gage Name: " + name);
        }
        out.println("     End Dew Point: ");
        return 0;
    }

    @Override
    public void addSeriesData(String fPart, String ePart, String pPart)
    {
        // The series location uses the given F, E and P parts, with the third part taken from
        // DataUtil.getHumidityPart.
        getHumiditySeries().setLocation(fPart, ePart, DataUtil.getHumidityPart(), pPart);
    }

    @Override
    public void fillSeries(LocalDateTime start, LocalDateTime end, int interval)
    {
        getHumiditySeries().setTimeWindow(start, end, interval);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String bPart)
    {
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getHumiditySeries().getSeries();
        // The list is empty when the record has no series yet, otherwise it holds that one series.
        if (series != null)
            result.add(series);
        return result;
    }

    @Override
    public List<SeriesType> getDataTypes()
    {
        List<SeriesType> result = new ArrayList<>();
        result.add(SeriesType.of(SeriesKind.HUMIDITY));
        return result;
    }

    /**
     * Returns a new list holding only the GridHumidityAdapter listeners, so propagateGageName
     * iterates a copy rather than the listener collection itself.
     */
    private synchronized List<GridHumidityAdapter> getObservers()
    {
        List<GridHumidityAdapter> result = new ArrayList<>();
        for (MetListener observer : getListeners())
        {
            if (observer instanceof GridHumidityAdapter)
            {
                result.add((GridHumidityAdapter) observer);
            }
        }
        return result;
    }

    private void propagateGageName(String name)
    {
        // Marks the component modified, tells the station, and then hands the name to each
        // GridHumidityAdapter through setSourceName so they follow the same gage.
        markModified();
        getStation().fireSourceChanged(name);
        for (GridHumidityAdapter listener : getObservers())
        {
            listener.setSourceName(name);
        }
    }

    @Override
    public void setSourceName(String path)
    {
        // Source-name access maps onto the humidity gage name, so a change made through GageSource
        // takes the same compare, rebind and notify path.
        setHumidityGageName(path);
    }

    @Override
    public String getSourceName()
    {
        return getHumidityGageName();
    }

    @Override
    public GageType getDataType()
    {
        return GageType.HUMIDITY;
    }
}
