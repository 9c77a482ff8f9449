/*
 * Binds a station's dew point to a named temperature gage in the project data registry and serves
 * dew point values per time step from a DSS record that loadSeries fills for the run window.
 * Relative humidity is not stored; it is derived from that dew point and the station's air
 * temperature at the same step. The gage name is guarded by the component lock; changing it clears
 * the cached registry entry and rebinds a DewPointGageListener, which clears the cache again
 * whenever the gage record changes. After the lock is released, the component is marked modified
 * and the station and every DewPointObserver listener receive the new name. The name is also
 * parsed from and written to the parameter block, reported as a data reference, and followed
 * through gage renames.
 */
package hms.model.met.gage;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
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
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class DewPointGage extends AbstractGageMet implements GageSource
{

    /* Properties */

    private String gageName = "";
    /**
     * Registry entry for the named gage, loaded lazily by loadRecord; null means not yet loaded,
     * so a name with no entry is looked up again on every call.
     */
    private DataEntry cachedRecord;
    /**
     * Listener on the bound gage's registry entry; replaced by bindGage whenever the name changes
     * and null when no gage is bound.
     */
    private DewPointGageListener gageListener = null;

    /* Constructors */

    public DewPointGage(MetComponent station, int index)
    {
        super(station, index);
    }

    /**
     * Copies the name directly and binds a listener for it without going through
     * setDewPointGageName, so copying neither marks the component modified nor notifies listeners.
     */
    public DewPointGage(DewPointGage station, MetComponent container)
    {
        super(station, container);
        gageName = station.getDewPointGageName();
        bindGage(gageName);
    }

    /* Methods */

    @Override
    public DewPointMethodType getGageType()
    {
        return DewPointMethodType.GAGE_DEW_POINT;
    }

    @Override
    public HumidityMeasureType getMetType()
    {
        return HumidityMeasureType.DEW_POINT;
    }

    @Override
    public int validate()
    {
        int result = super.validate();

        // Adds one error for an empty name, one for a name with no temperature gage, or the gage's
        // own error count when it has errors; a gage with 3 validation errors adds 3 to the
        // superclass result.
        String name = getDewPointGageName();
        if (name == null || name.length() == 0)
        {
            reportError(24550, new Object[] { getStationName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result += 1;
        }
        else
        {
            GageTimeSeriesSource gage = findGage(name);
            if (gage == null)
            {
                reportError(24551, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result += 1;
            }
            else
            {
                int errors = gage.validationErrors();
                if (errors > 0)
                {
                    reportError(24552, new Object[] { getStationName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result += errors;
                }
            }
        }
        return result;
    }

    GageTimeSeriesSource findGage(String name)
    {
        // Dew point gages are looked up among temperature gages, not humidity gages.
        return ProjectDataRegistry.getGageData().getSeriesData(name, GageType.TEMPERATURE_GAGE);
    }

    @Override
    public void applySettings()
    {
        // The series takes this component's output unit system first, and the project's unit
        // system is then applied to it.
        getDewPointSeries().setOutputUnitSystem(getUnitSystem());
        getDewPointSeries().applyOutputUnitSystem(getStation().getMetModel().getProject().getUnitSystem());
    }

    @Override
    public void loadSeries(Project2 project)
    {
        GageTimeSeriesSource gage = findGage(getDewPointGageName());
        int interval = project.getIntervalMinutes();
        // Reading starts one interval after the project start: with a 60-minute interval and a
        // 00:00 start, the first value read is at 01:00 and the last at the end time.
        LocalDateTime s =  project.getStartTime().getLocalDateTime().plusMinutes(interval);
        LocalDateTime e = project.getEndTime().getLocalDateTime();

        doubleArrayContainer container = new doubleArrayContainer();
        gage.readValuesArray(s, e, interval, 2, 1, container);
        getDewPointSeries().setValues(container.array);
        getDewPointSeries().refreshBuffer();
    }

    @Override
    public double getDewPointAt(TimeStep unit)
    {
        return getDewPointSeries().getValueAfter(unit);
    }

    @Override
    public double getHumidityAt(TimeStep unit)
    {
        // Relative humidity is computed from this gage's dew point and the station's air
        // temperature at the same step, so it depends on the station's temperature input.
        return DewPointMath.relativeHumidity(getDewPointAt(unit), getStation().getTemperature().getAirTemperature(unit));
    }

    @Override
    public double getMinimum()
    {
        double result = Double.NaN;
        DataEntry record = loadRecord();
        if (record != null)
        {
            // The minimum comes from the record's default quantity; the result is NaN when the
            // name is empty or the registry has no entry for it.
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
    public String getDewPointGageName()
    {
        // The name is read under the component lock so it never returns a value half-way through a
        // setDewPointGageName call.
        this.lock.lock();
        try
        {
            return this.gageName;
        }
        finally
        {
            this.lock.unlock();
        }
    }

    @Override
    public void setDewPointGageName(String gageName)
    {
        // propagateGageName runs only after the lock is released, so listeners are never called
        // while lock is held.
        String name = "";
        boolean changed = false;
        this.lock.lock();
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
            this.lock.unlock();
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
        if (this.gageListener != null)
        {
            this.gageListener.detach();
            this.gageListener = null;
        }

        if (gageName != null && gageName.length() > 0)
        {
            GageTimeSeriesSource gage = findGage(gageName);
            if (gage != null)
            {
                // The entry is fetched with the found gage's own name and type rather than the
                // requested name.
                DataEntry record = ProjectDataRegistry.getGageData().getEntry(gage.getName(), gage.getType());
                this.gageListener = new DewPointGageListener(this, record);
            }
        }
    }

    /**
     * Called by the gage listener when the gage record changes; the cached record is read again.
     */
    void onGageDataChanged()
    {
        // Only the cached entry is dropped; values already loaded into the dew point series stay
        // as they are.
        clearCache();
    }

    private void clearCache()
    {
        cachedRecord = null;
    }

    private DataEntry loadRecord()
    {
        this.lock.lock();
        try
        {
            if (cachedRecord == null)
            {
                String name = this.gageName;
                if (name != null && name.length() > 0)
                {
                    // Unlike bindGage, the entry is fetched directly by name as a temperature
                    // gage, without going through findGage.
                    DataEntry entry = ProjectDataRegistry.getGageData().getEntry(name, GageType.TEMPERATURE_GAGE);
                    cachedRecord = entry;
                }
            }
            return cachedRecord;
        }
        finally
        {
            this.lock.unlock();
        }
    }

    @Override
    public int importData(String oldName, String newName, GageType gageType)
    {
        // The superclass rename runs first and its count is kept; one is added when this
        // component's own gage is the one renamed.
        int result = super.renameGage(oldName, newName, gageType);
        if (gageType.equals(GageType.TEMPERATURE_GAGE) && DataUtil.getNameCollator().equals(oldName, getDewPointGageName()))
        {
            // An empty new name clears the gage name, which leaves no gage bound.
            if (newName.length() > 0)
            {
                setDewPointGageName(newName);
            }
            else
            {
                setDewPointGageName("");

            }
            ++result;
        }
        return result;
    }

    @Override
    public void collectData(DataSource2 sources)
    {
        super.collectData(sources);
        final String name = getDewPointGageName();
        if (name != null && name.length() > 0)
        {
            // Only a nonempty name is reported, and always as a temperature gage reference.
            sources.addReference(new GageReference(sources, name, GageType.TEMPERATURE_GAGE));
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

            // If several DewPointGageName lines appear before EndDewPoint, each one is applied in
            // turn and the last one wins.
            if (line.key.equalsIgnoreCase("DewPointGageName"))
            {
                setDewPointGageName(line.value);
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
        // The base writes the opening line; the name line is left out for an empty name, while the
        // closing line is always written.
        super.writeParameters(out);
        String name = getDewPointGageName();
        if (name != null && name.length() > 0)
        {
            out.println("     Dew Point Gage Name: " + name);
        }
        out.println("     End Dew Point: ");
        return 0;
    }

    @Override
    public void addSeriesData(String fPart, String ePart, String pPart)
    {
        // The series location uses the given F, E and P parts, with the third part taken from
        // DataUtil.getDewPointPart.
        getDewPointSeries().setLocation(fPart, ePart, DataUtil.getDewPointPart(), pPart);
    }

    @Override
    public void fillSeries(LocalDateTime start, LocalDateTime end, int interval)
    {
        getDewPointSeries().setTimeWindow(start, end, interval);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String bPart)
    {
        List<HmsTimeSeries> result = new ArrayList<>();
        HmsTimeSeries series = getDewPointSeries().getSeries();
        // The list is empty when the record has no series yet, otherwise it holds that one series.
        if (series != null)
            result.add(series);
        return result;
    }

    @Override
    public List<SeriesType> getDataTypes()
    {
        List<SeriesType> result = new ArrayList<>();
        result.add(SeriesType.of(SeriesKind.DEW_POINT_TEMPERATURE));
        return result;
    }

    /**
     * Returns a new list holding only the DewPointObserver listeners, so propagateGageName
     * iterates a copy rather than the listener collection itself.
     */
    private synchronized List<DewPointObserver> getObservers()
    {
        List<DewPointObserver> result = new ArrayList<>();
        for (MetListener observer : getListeners())
        {
            if (observer instanceof DewPointObserver)
            {
                result.add((DewPointObserver)observer);
            }
        }
        return result;
    }

    private void propagateGageName(String name)
    {
        // Marks the component modified first, then tells the station and finally each
        // DewPointObserver the new name.
        markModified();
        getStation().fireSourceChanged(name);
        for (DewPointObserver listener : getObservers())
        {
            listener.onGageChanged(name);
        }
    }

    @Override
    public void setSourceName(String path)
    {
        // Source-name access maps onto the dew point gage name, so a change made through
        // GageSource takes the same compare, rebind and notify path.
        setDewPointGageName(path);
    }

    @Override
    public String getSourceName()
    {
        return getDewPointGageName();
    }

    @Override
    public GageType getDataType()
    {
        return GageType.TEMPERATURE_GAGE;
    }
}
