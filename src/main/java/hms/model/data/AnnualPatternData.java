/*
 * Keeps a named pattern of values across one year, dated in 2000, together with its display units,
 * unit name, unit system and a flag for external DSS storage, and keeps listeners in step with
 * them. Storage belongs to subclasses through the abstract read, write, clear, load and
 * time-series methods. This class reads the values out, converts or re-homes them, and writes them
 * back when the name or units change. setName, setDescription and setEnabled return early when
 * nothing changes; otherwise they update the field and pass the change on to listeners that are
 * PairedDataViews. The first constructor takes its unit system from the project settings, which
 * also picks a default unit name for the pattern type.
 */
package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;
import hms.model.TimeStep;
import hms.util.FileUtil;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AnnualPatternData extends TimestampTracker implements PairedData, Comparable {
    private String name;
    private String units;
    private final PairedDataType pattern;
    /**
     * Returned by isUseExternalDss. While it is true, setLabel only renames and setUnitName leaves
     * the stored values as they are.
     */
    private boolean virtual;
    private String unitName;
    /**
     * Holds 0 only until a constructor runs: the first constructor asks the project settings and
     * the copies take the source's value. For percent patterns getUnitSystem reports 2 whatever is
     * stored here.
     */
    private int unitSystem = 0;

    /**
     * Package-visible text that getDescription returns; nothing in this class assigns it.
     */
    String source;
    /**
     * In this class the lock is held only while setUnitName writes the rewritten container; it is
     * protected so subclasses can take the same lock.
     */
    protected ReentrantLock dataLock;

    /**
     * Bounds of the pattern year, 01Jan2000 0000 to 31Dec2000 2400, set in the static block;
     * parseTime places dates in that same year.
     */
    static final HecTime START_TIME;
    static final HecTime END_TIME;

    public AnnualPatternData(final String name, final PairedDataType pattern) {
        super();
        this.dataLock = new ReentrantLock();
        this.name = name;
        this.units = "";
        this.pattern = pattern;
        this.virtual = false;
        this.unitName = "";
        // unitName is still empty here, so the setUnitName call made by setUnitSystem sets the
        // default unit for the type without touching stored data. For example, system 2 on a
        // groundmelt pattern gives MM/DAY and then the library's unit system for MM/DAY.
        final int system = ProjectDataRegistry.getSettings().getUnitSystem();
        this.setUnitSystem(system);
    }

    public AnnualPatternData(final AnnualPatternData pattern, final String path, final String name) {
        super(pattern);
        this.dataLock = new ReentrantLock();
        this.name = path;
        this.units = pattern.units;
        this.pattern = pattern.pattern;
        this.virtual = pattern.virtual;
        this.unitName = pattern.unitName;
        this.unitSystem = pattern.unitSystem;
        final HecDoubleArray values = new HecDoubleArray();
        final HecTimeArray times = new HecTimeArray();
        // Reads the source's values into fresh arrays and writes them through this object's
        // writeData; the write is skipped when the copy is external or either array is undefined.
        pattern.readData(times, values);
        this.setUnitName(pattern.getUnitName(), false);
        if (!this.virtual && times.isDefined() && values.isDefined()) {
            this.writeData(times, values);
        }
    }

    public AnnualPatternData(final AnnualPatternData pattern, final String name) {
        super(pattern);
        this.dataLock = new ReentrantLock();
        this.name = name;
        this.units = pattern.units;
        this.pattern = pattern.pattern;
        this.virtual = pattern.virtual;
        this.unitName = pattern.unitName;
        this.unitSystem = pattern.unitSystem;
        final HecDoubleArray values = new HecDoubleArray();
        final HecTimeArray times = new HecTimeArray();
        pattern.readData(times, values);
        this.setUnitName(pattern.getUnitName(), false);
        if (!this.virtual && times.isDefined() && values.isDefined()) {
            this.writeData(times, values);
        }
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
    }

    /**
     * Releases the pattern's listeners; subclasses close their own data after this.
     */
    @Override
    public void initialize() {
        detachListeners();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Patterns are equal when the collator matches their names and their types are equal; an
        // argument of another class falls to the superclass equals.
        try {
            final AnnualPatternData data = (AnnualPatternData) obj;
            return DataUtil.getCollator().equals(this.name, data.name) && this.pattern.equals(data.pattern);
        }
        catch (ClassCastException ignored) {
            return super.equals(obj);
        }
    }

    @Override
    public int compareValues(final PairedData data) throws ClassCastException {
        // Throws ClassCastException for data that is not an AnnualPatternData; otherwise it orders
        // by collator on pattern names, which compareTo also relies on.
        final AnnualPatternData pd = (AnnualPatternData) data;
        final String myName = this.getPatternName();
        final String theirName = pd.getPatternName();
        return DataUtil.getCollator().compare(myName, theirName);
    }

    @Override
    public PairedDataType getType() {
        return this.pattern;
    }

    @Override
    public String getLabel() {
        // Reads the field that setDescription writes; setLabel changes the name instead.
        return this.units;
    }

    @Override
    public String getDescription() {
        return this.source;
    }

    @Override
    public abstract String getPathname();

    @Override
    public abstract void clearData();

    public abstract double valueAt(final HecTime time, final int unitSystem);

    public double valueAt(final LocalDateTime dttm, final int bin) {
        // Both overloads convert to a UTC HecTime and pass the int on unchanged as the unit system
        // argument of the abstract valueAt.
        return this.valueAt(TimeConverter.toHecTimeUtc(dttm), bin);
    }

    public double valueAt(final TimeStep step, final int bin) {
        return this.valueAt(TimeConverter.toHecTimeUtc(step.getDateTime()), bin);
    }

    public abstract int fillValues(final doubleArrayContainer values);

    public abstract int fillFlags(final intArrayContainer flags);

    public abstract int getPrecision();

    public abstract String getTypeName();

    @Override
    public boolean isUseExternalDss() {
        return this.virtual;
    }

    @Override
    public String getPatternName() {
        return this.name;
    }

    @Override
    public void setDescription(final String label) {
        // If either side is null the comparison is skipped, so the label is stored and announced
        // even when both are null.
        if (this.units != null && label != null) {
            if (DataUtil.getCollator().compare(this.units, label) == 0) {
                return;
            }
        }
        this.units = label;
        // Listeners of other types throw ClassCastException at the cast and are skipped; views get
        // the new units through onPathChanged.
        for (final Object view : super.getListeners()) {
            try {
                final PairedDataView listener = (PairedDataView) view;
                listener.onPathChanged(this.units);
                continue;
            }
            catch (ClassCastException ignored) {}
        }
        this.notifyModified();
    }

    @Override
    public abstract int loadData(String filename, final boolean useExternal, final boolean notifyListeners);

    public void parseVirtual(final String dssFlag) {
        // Matching ignores case; any text other than yes or no leaves the flag as it is.
        if (dssFlag.equalsIgnoreCase("Yes")) {
            this.setEnabled(true);
        }
        else if (dssFlag.equalsIgnoreCase("No")) {
            this.setEnabled(false);
        }
    }

    @Override
    public void setEnabled(final boolean virtual) {
        if (this.virtual == virtual) {
            return;
        }
        this.virtual = virtual;
        // Turning external storage off reloads the data from the project's DSS file and marks it
        // stored; turning it on changes only the flag and sends the notifications.
        if (!this.virtual) {
            this.setUseDss(true, false);
            this.setStored(true);
        }
        this.notifyVirtualChanged();
    }

    @Override
    public void setLabel(final String label) {
        // An external pattern is only renamed. Otherwise the values are read before clearData,
        // because clearing first would lose them, and are written back after setName, once the new
        // name is in place.
        if (this.virtual) {
            this.setName(label);
        }
        else {
            final HecTimeArray times = new HecTimeArray();
            final HecDoubleArray values = new HecDoubleArray();
            this.readData(times, values);
            this.clearData();
            this.setName(label);
            this.writeData(times, values);
        }
    }

    public void setName(final String name) {
        // Collator equality ends the call early; views receive the new name through setPathname.
        if (this.name != null && name != null) {
            if (DataUtil.getCollator().equals(this.name, name)) {
                return;
            }
        }
        this.name = name;
        for (final Object view : super.getListeners()) {
            try {
                final PairedDataView listener = (PairedDataView) view;
                listener.setPathname(this.name);
                continue;
            }
            catch (ClassCastException ignored) {}
        }
        this.notifyModified();
    }

    public void setUnitName(final String fd, final boolean convert) {
        // This early exit compares case-sensitively, so FT to ft goes on. The later notify test
        // ignores case, so that change rewrites the data but sends no unit-system notice.
        if (this.unitName != null && fd != null) {
            if (this.unitName.compareTo(fd) == 0) {
                return;
            }
        }
        // An empty new unit name is ignored, leaving the old name and data in place.
        if (fd.length() < 1) {
            return;
        }
        final String oldUnitType = this.unitName;
        this.unitName = fd;
        // Stored data is rewritten only when there was a previous unit and the pattern is not
        // external. The first unit set, as from the constructor, just records the unit system.
        if (oldUnitType != null && oldUnitType.length() > 0 && !this.isUseExternalDss()) {
            if (convert) {
                final HecTimeArray times = new HecTimeArray();
                final HecDoubleArray values = new HecDoubleArray();
                this.readData(times, values);
                // Values are converted before the lock is taken. When there is no known factor for
                // the pair, convertValues leaves them unchanged, and they are still written with
                // the new unit label.
                this.convertValues(values, oldUnitType, this.unitName);
                // Holding dataLock across both steps means code that takes the same lock sees the
                // new unit system and the rewritten record together.
                this.dataLock.lock();
                try {
                    this.unitSystem = HecDataConversion.getUnitSystem(this.unitName);
                    final TimeSeriesContainer container = new TimeSeriesContainer();
                    this.fillContainer(container, times, values);
                    container.units = this.unitName;
                    // The record is written as instantaneous values with the pattern's full
                    // pathname and the new units.
                    container.type = "INST-VAL";
                    container.fullName = this.getPathname();
                    this.getTimeSeries().write(container);
                }
                finally {
                    this.dataLock.unlock();
                }
            }
            else {
                // Without convert the numbers are kept and only relabelled; for example, 10 FT
                // becomes 10 M.
                final HecTimeArray times = new HecTimeArray();
                final HecDoubleArray values = new HecDoubleArray();
                this.readData(times, values);
                this.dataLock.lock();
                try {
                    this.unitSystem = HecDataConversion.getUnitSystem(this.unitName);
                    final TimeSeriesContainer container = new TimeSeriesContainer();
                    this.fillContainer(container, times, values);
                    container.units = this.unitName;
                    container.type = "INST-VAL";
                    container.fullName = this.getPathname();
                    this.getTimeSeries().write(container);
                }
                finally {
                    this.dataLock.unlock();
                }
            }
            this.notifyDataWritten();
        }
        else {
            this.unitSystem = HecDataConversion.getUnitSystem(this.unitName);
        }
        if (!oldUnitType.equalsIgnoreCase(this.unitName)) {
            this.notifyUnitSystemChanged(this.unitSystem);
        }
        // Called on every path that gets past the early exits, whether the pattern is external or
        // not.
        this.afterUnitChange();
    }

    protected abstract HecTimeSeries getTimeSeries();

    protected abstract void fillContainer(final TimeSeriesContainer container, final HecTimeArray times, final HecDoubleArray values);

    protected abstract void afterUnitChange();

    protected void convertValues(final HecDoubleArray values, final String fromUnits, final String toUnits) {
        // A factor of -1 means conversionFactor knows no pair for this type and these units, so
        // the values are left as they are.
        final double conversionFactor = this.conversionFactor(fromUnits, toUnits);
        if (conversionFactor == -1.0) {
            return;
        }
        // Each element is scaled in place, so the caller's array holds the converted values
        // afterwards.
        for (int i = 0; i < values.numberElements(); ++i) {
            values.element(i).multiply(conversionFactor);
        }
    }

    protected double conversionFactor(final String A, final String B) {
        // Units match ignoring case, and only the two directions listed for each type give a
        // factor; any other pair returns -1 for convertValues to skip. Both elevation types share
        // the FT and M pair.
        double val = -1.0;
        if (this.getType().equals(PairedDataType.GROUNDMELT_PATTERN)) {
            if (A.equalsIgnoreCase("MM/DAY") && B.equalsIgnoreCase("IN/DAY")) {
                val = HecDataConversion.conversionFactor(101, 201);
            }
            else if (A.equalsIgnoreCase("IN/DAY") && B.equalsIgnoreCase("MM/DAY")) {
                val = HecDataConversion.conversionFactor(201, 101);
            }
        }
        else if (this.getType().equals(PairedDataType.STORAGE_PATTERN)) {
            if (A.equalsIgnoreCase("ACRE-FT") && B.equalsIgnoreCase("1000 M3")) {
                val = HecDataConversion.conversionFactor(222, 122);
            }
            else if (A.equalsIgnoreCase("1000 M3") && B.equalsIgnoreCase("ACRE-FT")) {
                val = HecDataConversion.conversionFactor(122, 222);
            }
        }
        else if (this.getType().equals(PairedDataType.ELEVATION_PATTERN)) {
            if (A.equalsIgnoreCase("FT") && B.equalsIgnoreCase("M")) {
                val = HecDataConversion.conversionFactor(200, 100);
            }
            else if (A.equalsIgnoreCase("M") && B.equalsIgnoreCase("FT")) {
                val = HecDataConversion.conversionFactor(100, 200);
            }
        }
        else if (this.getType().equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            if (A.equalsIgnoreCase("FT") && B.equalsIgnoreCase("M")) {
                val = HecDataConversion.conversionFactor(200, 100);
            }
            else if (A.equalsIgnoreCase("M") && B.equalsIgnoreCase("FT")) {
                val = HecDataConversion.conversionFactor(100, 200);
            }
        }
        else if (this.getType().equals(PairedDataType.PERCENT_PATTERN)) {
            // Percent patterns get 1 for every pair, so their values never change on a unit
            // switch.
            val = 1.0;
        }
        return val;
    }

    public String getUnitName() {
        return this.unitName;
    }

    @Override
    public int getUnitSystem() {
        // Percent patterns report 2 whatever unitSystem holds.
        if (this.getType().equals(PairedDataType.PERCENT_PATTERN)) {
            return 2;
        }
        return this.unitSystem;
    }

    public abstract int readData(final HecTimeArray times, final HecDoubleArray values);

    public abstract void refresh();

    public abstract int writeData(final HecTimeArray times, final HecDoubleArray values);

    @Override
    public void setUseDss(final boolean dss, final boolean store) {
        // Both arguments are ignored. The file name is built from the project name by
        // buildSafeFileName with a .dss extension and joined to the project directory, then loaded
        // as external data without notifying listeners.
        String filename = ProjectDataRegistry.getProject().name();
        String val = FileUtil.buildSafeFileName(filename, ".dss");
        filename = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), val);
        this.loadData(filename, true, false);
    }

    public abstract void setStored(final boolean stored);

    public abstract int countErrors();

    /**
     * Called after setUnitName rewrites the record: it marks the object modified and tells each
     * view to clearAll.
     */
    void notifyDataWritten() {
        this.notifyModified();
        for (final Object view : super.getListeners()) {
            try {
                final PairedDataView listener = (PairedDataView) view;
                listener.clearAll();
                continue;
            }
            catch (ClassCastException ignored) {}
        }
    }

    private void notifyVirtualChanged() {
        this.notifyModified();
        for (final Object view : super.getListeners()) {
            try {
                final PairedDataView listener = (PairedDataView) view;
                listener.setEnabled(this.virtual);
                continue;
            }
            catch (ClassCastException ignored) {}
        }
    }

    protected void notifyUnitSystemChanged(final int system) {
        this.notifyModified();
        for (final Object view : super.getListeners()) {
            try {
                final PairedDataView listener = (PairedDataView) view;
                listener.setUnitSystem(system);
                continue;
            }
            catch (ClassCastException ignored) {}
        }
    }

    /**
     * Only systems 1 and 2 pick a unit: 1 gives IN/DAY, ACRE-FT or FT and 2 gives MM/DAY, 1000 M3
     * or M, by type, and percent is % in both. Other systems or types set the field but leave the
     * unit name alone. setUnitName then replaces the field with the library's unit system for the
     * chosen name.
     */
    private void setUnitSystem(final int system) {
        this.unitSystem = system;
        final PairedDataType r = this.getType();
        if (this.unitSystem == 1) {
            if (r.equals(PairedDataType.GROUNDMELT_PATTERN)) {
                this.setUnitName("IN/DAY", false);
            }
            else if (r.equals(PairedDataType.PERCENT_PATTERN)) {
                this.setUnitName("%", false);
            }
            else if (r.equals(PairedDataType.STORAGE_PATTERN)) {
                this.setUnitName("ACRE-FT", false);
            }
            else if (r.equals(PairedDataType.ELEVATION_PATTERN)) {
                this.setUnitName("FT", false);
            }
            else if (r.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
                this.setUnitName("FT", false);
            }
        }
        else if (this.unitSystem == 2) {
            if (r.equals(PairedDataType.GROUNDMELT_PATTERN)) {
                this.setUnitName("MM/DAY", false);
            }
            else if (r.equals(PairedDataType.PERCENT_PATTERN)) {
                this.setUnitName("%", false);
            }
            else if (r.equals(PairedDataType.STORAGE_PATTERN)) {
                this.setUnitName("1000 M3", false);
            }
            else if (r.equals(PairedDataType.ELEVATION_PATTERN)) {
                this.setUnitName("M", false);
            }
            else if (r.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
                this.setUnitName("M", false);
            }
        }
    }

    public String formatTime(final HecTime t) {
        String dttm = "";
        // A null or undefined time gives an empty string; otherwise only the first five characters
        // of the formatted date are kept, followed by a comma and the time.
        if (t != null && t.isDefined()) {
            final String dt = DataUtil.formatDate(t);
            final String tm = DataUtil.formatTime(t);
            dttm = dt.substring(0, 5) + ", " + tm;
        }
        return dttm;
    }

    public HecTime parseTime(final String t) {
        if (t == null || t.isEmpty()) {
            return new HecTime();
        }
        // For example, "15Jan 12:00" has no comma, so it splits on spaces into two parts and
        // becomes "15Jan2000, 12:00", while "15Jan" alone gives "15Jan2000, 24:00". Text that
        // splits into three or more parts is treated like a date without a time.
        final String s = t.trim();
        String[] parts = s.split(",");
        if (parts.length < 2) {
            parts = s.split(" ");
        }
        // dates are placed in the year 2000; a missing time means end of day
        final String dttm = (parts.length == 2) ? (parts[0] + "2000, " + parts[1]) : (s + "2000, 24:00");
        return DataUtil.parseDateTime(dttm);
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for an argument that is not an AnnualPatternData.
        return this.compareValues((PairedData) o);
    }

    /** The number of problems found in the pattern (see countErrors), under the names callers use. */
    public int validate() {
        return this.countErrors();
    }

    /** Lets go of the pattern's listeners and its record, as initialize does. */
    public void release() {
        this.initialize();
    }

    /**
     * Like validate, this is a further name for countErrors; the methods from here down to
     * parseDate each pass straight to one other method of this class.
     */
    public int checkData() {
        return this.countErrors();
    }

    public int getValues(final HecTimeArray times, final HecDoubleArray values) {
        return this.readData(times, values);
    }

    public int getData(final HecTimeArray times, final HecDoubleArray values) {
        return this.readData(times, values);
    }

    public int getValues(final doubleArrayContainer values) {
        return this.fillValues(values);
    }

    public int getTimes(final intArrayContainer times) {
        return this.fillFlags(times);
    }

    public int setValues(final HecTimeArray times, final HecDoubleArray values) {
        return this.writeData(times, values);
    }

    public int load(final HecTimeArray times, final HecDoubleArray values) {
        return this.writeData(times, values);
    }

    public void setUnits(final String units, final boolean convert) {
        this.setUnitName(units, convert);
    }

    public String getUnits() {
        return this.getUnitName();
    }

    public String getUnitsName() {
        return this.getUnitName();
    }

    public double getValue(final TimeStep step, final int unitSystem) {
        return this.valueAt(step, unitSystem);
    }

    public double getValue(final LocalDateTime dttm, final int unitSystem) {
        return this.valueAt(dttm, unitSystem);
    }

    public double getPercent(final TimeStep step, final int unitSystem) {
        return this.valueAt(step, unitSystem);
    }

    public String formatDate(final HecTime t) {
        return this.formatTime(t);
    }

    public HecTime parseDate(final String t) {
        return this.parseTime(t);
    }

    static {
        START_TIME = new HecTime("01Jan2000", "0000");
        END_TIME = new HecTime("31Dec2000", "2400");
    }
}
