/*
 * Supplies an element's wind speed from a named wind speed gage. The gage name is read and written
 * under the inherited lock. Changing it clears the cached data entry, moves the gage listener to
 * the new gage, and then notifies the owner and the wind speed listeners. computeValues reads the
 * gage over the project window in kph into the wind speed series and fails on any missing value,
 * while valueAt scales the stored values. validate, collectData, importData and the property read
 * and write all work from the current gage name.
 */
package hms.model.met.windspeed;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetListener;
import hms.model.met.MetLabeled;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GageWindSpeedController extends WindSpeedControllerBase implements MetLabeled {
    /**
     * Empty when unset; guarded by lock.
     */
    private String gageName;
    /**
     * Cached entry for the gage name, filled lazily by getGageSeries and cleared whenever the name
     * changes.
     */
    private DataEntry gageSeries;
    /**
     * Listener on the current gage's data entry; attachListener detaches and replaces it, and it
     * is null when no gage is found.
     */
    private GageWindSpeedListener gageListener;

    public GageWindSpeedController(hms.model.met.MetComponent parent, int defaultVal) {
        super(parent, defaultVal);

        gageName = "";
        gageSeries = null;
        gageListener = null;
    }

    public GageWindSpeedController(GageWindSpeedController other, hms.model.met.MetComponent parent) {
        super(other, parent);

        this.gageName = new String(other.getGageName());
        this.gageSeries = null;
        gageListener = null;

        this.attachListener(this.gageName);
    }

    @Override
    public WindSpeedMethod getType() {
        return WindSpeedMethod.GAGE_WIND;
    }

    @Override
    public void refreshSeries() {
        getWindSpeedSeries().setName(getName());
        getWindSpeedSeries().applyOutputUnitSystem(getOwner().getProject().getSpecification().getUnitSystem());
    }

    /**
     * Adds one error when the name is null or empty, and one when no wind speed gage has that
     * name. When the gage exists and its own validation error count is positive, that count is
     * added instead.
     */
    @Override
    public int validate() {
        int result = super.validate();
        String gage = getGageName();

        if ((gage != null) && (gage.length() != 0)) {
            GageTimeSeriesSource source = this.findGage(gage);
            if (source == null) {
                report(24451, new Object[]{gage}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            } else {
                int count = source.validationErrors();
                if (count > 0) {
                    report(24452, new Object[]{getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result += count;
                }
            }
        } else {
            report(24450, new Object[]{getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }

        return result;
    }

    GageTimeSeriesSource findGage(String gage) {
        return ProjectDataRegistry.getGageData().getSeriesData(gage, GageType.WINDSPEED);
    }

    public void computeValues(Project2 project) {
        String gage = getGageName();
        GageTimeSeriesSource source = findGage(gage);

        // Values start one interval after the project start and run to its end; for example, a
        // start of 00:00 with a 60-minute interval gives a first value at 01:00.
        int interval = project.getInterval();
        LocalDateTime start = project.getStartTime().getLocalDateTime().plusMinutes(interval);
        LocalDateTime end = project.getEndTime().getLocalDateTime();

        doubleArrayContainer values = new doubleArrayContainer();
        source.readValuesByName(start, end, interval, "kph", 1, values);

        // Any missing value is reported with the gage, the element and the missing count, and
        // aborts the computation with ModelException2; nothing is written to the series.
        int missing = FileUtil.countMissingValues(values.array);
        if (missing != 0) {
            Object[] args = new Object[]{gage, getSourceName(), Integer.toString(missing)};
            report(24401, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(24401, args));
        } else {

            getWindSpeedSeries().setValues(values.array);
            getWindSpeedSeries().refreshBuffer();
        }
    }

    @Override
    public void collectData(DataSource2 source) {
        super.collectData(source);

        String seriesName = getGageName();

        if (seriesName != null && seriesName.length() > 0) {
            source.addItem(new GageReference(source, seriesName, GageType.WINDSPEED));
        }
    }

    @Override
    public double valueAt(TimeStep ts) {
        // 0.2777… equals 1/3.6, the reciprocal of the 3.6 factor in
        // WindSpeedAccumulator.addWeighted, so a stored 36 kph is returned as 10.
        double conversionrate = 0.2777777777777778D;
        return getWindSpeedSeries().valueAt(ts) * 0.2777777777777778D;
    }

    @Override
    public String getGageName() {
        lock.lock();
        try {
            return this.gageName;
        } finally {
            lock.unlock();
        }

    }

    /**
     * A name equal to the current one under the data collator changes nothing and sends no notice.
     */
    @Override
    public void setGageName(String gageName) {
        boolean notify = false;
        String name = "";

        lock.lock();
        try {
            if (this.gageName != null && gageName != null) {
                if (DataUtil.getCollator().equals(this.gageName, gageName)) {
                    return;
                }
            }

            this.gageName = gageName;
            this.gageSeries = null;

            attachListener(this.gageName);
            notify = true;
            name = this.gageName;
        } finally {
            lock.unlock();
            // Notification runs after the lock is released, and only when the name actually
            // changed.
            if (notify) {
                notifyNameChanged(name);
            }
        }
    }

    /**
     * The old listener is always dropped first, so a name with no matching gage leaves no listener
     * attached.
     */
    private void attachListener(String gageName) {
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }

        if (gageName != null && gageName.length() > 0) {
            GageTimeSeriesSource source = findGage(gageName);
            if (source != null) {
                DataEntry entry = ProjectDataRegistry.getGageData().getEntry(source.getName(), source.getType());
                gageListener = new GageWindSpeedListener(this, this, entry);
            }
        }
    }

    /**
     * Looks up the entry only when none is cached and the name is non-empty; otherwise it returns
     * the cache, which may be null.
     */
    private DataEntry getGageSeries() {
        if (gageSeries == null) {
            String localGageName = getGageName();

            if (localGageName != null && localGageName.length() > 0) {
                gageSeries = ProjectDataRegistry.getGageData().getEntry(localGageName, GageType.WINDSPEED);
            }
        }

        return gageSeries;
    }

    /**
     * NaN when no gage entry is found.
     */
    @Override
    public double getDefaultValue() {
        double result = Double.NaN;

        DataEntry series = getGageSeries();
        if (series != null) {
            result = series.getQuantity().getHecDouble().value();
        }

        return result;
    }

    /**
     * Adds one to the inherited rename count when oldName, compared with the collator, is this
     * element's wind speed gage. An empty newName clears the name.
     */
    @Override
    public int importData(String oldName, String newName, GageType dataType) {
        int result = super.renameGage(oldName, newName, dataType);

        if (dataType.equals(GageType.WINDSPEED)) {
            if (DataUtil.getCollator().equals(oldName, getGageName())) {
                if (newName.length() > 0) {
                    setGageName(newName);
                } else {
                    setGageName("");
                }
                result++;
            }
        }

        return result;
    }

    /**
     * Marks the component unloaded while reading. It takes the gage name from each unused
     * WindSpeedGageName line, stops at the first unused EndWindSpeed line, and marks both kinds as
     * used.
     */
    @Override
    public void readProperties(List<ParsedLine> records) {
        setLoaded(false);

        int count = records.size();
        for (int i = 0; i < count; i++) {
            ParsedLine record = records.get(i);
            if (!record.used) {
                if (record.key.equalsIgnoreCase("WindSpeedGageName")) {
                    setGageName(record.value);
                    record.used = true;
                } else if (record.key.equalsIgnoreCase("EndWindSpeed")) {
                    record.used = true;
                    break;
                }
            }
        }

        setLoaded(true);
    }

    /**
     * The gage line is written only for a non-empty name, but the end line is always written,
     * closing the section the base class opens.
     */
    @Override
    public synchronized int writeSection(PrintWriter writer) {
        int result = super.writeSection(writer);

        String name = getGageName();
        if (name != null && name.length() > 0) {
            writer.println("     Wind Speed Gage Name: " + name);
        }

        writer.println("     End Wind Speed: ");

        return result;
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String filter) {
        List<HmsTimeSeries> list = new ArrayList<>();

        SimulationTimeSeries airTemperatureData = getWindSpeedSeries();
        HmsTimeSeries series = airTemperatureData.getSeries();
        if (series != null) {
            list.add(series);
        }

        return list;
    }

    @Override
    public List<SeriesType> getSeriesKinds() {
        List<SeriesType> list = new ArrayList<>();

        list.add(SeriesType.create(SeriesKind.WIND_SPEED));

        return list;
    }

    /**
     * Copies the wind speed listeners while holding the listener list's monitor, so notification
     * iterates over the copy without holding it.
     */
    private List<WindSpeedListener> getGageListeners() {
        List<WindSpeedListener> list = new ArrayList<>();

        List<MetListener> listeners = getListeners();
        synchronized (listeners) {
            for (MetListener listener : listeners) {
                if (listener instanceof WindSpeedListener) {
                    list.add((WindSpeedListener) listener);
                }
            }
        }

        return list;
    }

    /**
     * Marks the component modified, tells the owner the name changed, then tells each wind speed
     * listener.
     */
    private void notifyNameChanged(String name) {
        notifyModified();
        getOwner().fireNoteChanged(name);

        for (WindSpeedListener listener : getGageListeners()) {
            listener.gageNameChanged(name);
        }
    }

    /**
     * The label is the gage name, so setLabel goes through the same change checks and notices.
     */
    @Override
    public void setLabel(String label) {
        setGageName(label);
    }

    @Override
    public String getLabel() {
        return getGageName();
    }

    @Override
    public GageType getLabeledData() {
        return GageType.WINDSPEED;
    }
}
