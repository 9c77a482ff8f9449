/*
 * Models a channel reach whose cross section is eight station-elevation points taken from a named
 * distance-elevation paired-data table. From that shape and the left, main and right Manning's n
 * it derives flow area, top width, wetted perimeter, conveyance and flow for any depth. The table
 * is found in ProjectDataRegistry by tableName and watched through the StorageListener in
 * tableLink; refreshPoints copies its points into stations and elevations, while
 * applyParameterRecords can instead build a new table from input records through setPoints and
 * writeSummary. Every hydraulic query goes through computeHydraulics, which relies on
 * prepareTables to fill metric point copies and per-zone roughness once and reuse them until the
 * prepared flag is cleared. getDepthFromStorage inverts the flow curve by iteration,
 * getStorageWidth takes a finite-difference slope of flow against area, and onParameterChanged
 * forwards parameter edits to the element's route.
 */
package hms.model.basin.routing;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EightPointCrossSection extends BasinElement {

    private static final Logger LOGGER = Logger.getLogger(EightPointCrossSection.class.getName());

    /**
     * Shared descriptors; initParameters builds each instance's own parameters from them with the
     * route's step count.
     */
    private static final ModelParameter LENGTH_PARAMETER = new ModelParameter(ChannelParameter.LENGTH,
            new ParameterValue(10.0, 200000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter ENERGY_SLOPE_PARAMETER = new ModelParameter(ChannelParameter.ENERGY_SLOPE,
            new ParameterValue(1E-5, 0.8, 4, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));
    private static final ModelParameter LEFT_MANNINGS_N_PARAMETER = new ModelParameter(ChannelParameter.LEFT_MANNINGS_N,
            new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter MANNINGS_N_PARAMETER = new ModelParameter(ChannelParameter.MANNINGS_N,
            new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter RIGHT_MANNINGS_N_PARAMETER = new ModelParameter(ChannelParameter.RIGHT_MANNINGS_N,
            new ParameterValue(0.0001, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter N_VALUE_RATIO_PARAMETER = new ModelParameter(ChannelParameter.N_VALUE_RATIO,
            new ParameterValue(0.01, 10.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * Holds five of the six descriptors above, in the order energy slope, length, left, main and
     * right Manning's n; the n value ratio is not listed.
     */
    private static List<Parameter<?>> PARAMETERS = new ArrayList<Parameter<?>>();
    static {
        PARAMETERS.add(EightPointCrossSection.ENERGY_SLOPE_PARAMETER);
        PARAMETERS.add(EightPointCrossSection.LENGTH_PARAMETER);
        PARAMETERS.add(EightPointCrossSection.LEFT_MANNINGS_N_PARAMETER);
        PARAMETERS.add(EightPointCrossSection.MANNINGS_N_PARAMETER);
        PARAMETERS.add(EightPointCrossSection.RIGHT_MANNINGS_N_PARAMETER);
    }

    private ModelParameter leftManningsN;
    private ModelParameter rightManningsN;
    /**
     * Points as read from the table or from input records, in the table's own units; prepareTables
     * turns them into stationValues and elevationValues.
     */
    private HecDoubleArray stations;
    private HecDoubleArray elevations;
    private ModelParameter nValueRatio;
    private String tableName;
    /**
     * Number of points the table returned in refreshPoints; validate accepts only exactly 8.
     */
    private int pointCount;
    /**
     * Unit system of stations and elevations: 2 is read as metric, and any other value makes
     * prepareTables scale the points by a conversion factor.
     */
    private int unitSystem;
    /**
     * Listener tying this element to its distance-elevation table; null when no table is linked,
     * which loadTable relies on to fall back to a registry lookup.
     */
    private StorageListener tableLink;
    private double[] stationValues;
    private double[] elevationValues;
    /**
     * Lowest of elevationValues, or the sentinel -3.4028234663852886E38 from prepareTables until
     * getMinElevation fills it.
     */
    private double minElevation;
    /**
     * Roughness per zone (left overbank, main channel, right overbank), each the n value ratio
     * times that zone's Manning's n.
     */
    private double[] roughnessFactors;
    /**
     * True once prepareTables has run; resize, copyFrom, finishRoute and refreshPoints clear it,
     * so the next hydraulic call rebuilds the metric copies and roughness.
     */
    private boolean prepared;

    /**
     * Package-level constructor with parameters sized for two steps and no table link.
     */
    EightPointCrossSection() {
        super(null);
        this.stations = new HecDoubleArray();
        this.elevations = new HecDoubleArray();
        this.tableName = "";
        this.stationValues = new double[8];
        this.elevationValues = new double[8];
        this.roughnessFactors = new double[3];
        this.prepared = false;
        this.initParameters(2);
        this.pointCount = 0;
        this.tableLink = null;
    }

    /**
     * Copies the left and right n, the ratio, the point count and the table name from other, and
     * links to the table other uses, found through other's link or else by name in the registry;
     * stations and elevations start as new empty arrays.
     */
    public EightPointCrossSection(Route route, EightPointCrossSection other) {
        super(route, other);
        this.stations = new HecDoubleArray();
        this.elevations = new HecDoubleArray();
        this.tableName = "";
        this.stationValues = new double[8];
        this.elevationValues = new double[8];
        this.roughnessFactors = new double[3];
        this.prepared = false;
        this.leftManningsN = new ModelParameter(other.getLeftManningsN());
        this.rightManningsN = new ModelParameter(other.getRightManningsN());
        this.nValueRatio = new ModelParameter(other.getNValueRatio());
        this.pointCount = other.pointCount;
        this.tableName = other.tableName;
        this.tableLink = null;
        // Only a non-empty name triggers a table lookup; if none is found the link stays null.
        if (this.tableName != null && this.tableName.length() > 0) {
            DataObserver table = other.loadTable(true);
            if (table != null) {
                this.tableLink = new StorageListener(this, table);
            }
        }
    }

    /**
     * Turns another element into an eight-point one: parameters are sized for the route's step
     * count and, when source is given, its length, energy slope and Manning's n go into the
     * primary, tertiary and secondary parameters.
     */
    public EightPointCrossSection(Route route, BasinElement source) {
        super(route, source);
        this.stations = new HecDoubleArray();
        this.elevations = new HecDoubleArray();
        this.tableName = "";
        this.stationValues = new double[8];
        this.elevationValues = new double[8];
        this.roughnessFactors = new double[3];
        this.prepared = false;
        this.initParameters(route.getStepCount());
        if (source != null) {
            this.primaryParameter.setValue(source.getLength());
            this.tertiaryParameter.setValue(source.getEnergySlope());
            this.secondaryParameter.setValue(source.getManningsN());
        }
        this.pointCount = 0;
        this.tableLink = null;
    }

    public EightPointCrossSection(int stepCount) {
        super(stepCount);
        this.stations = new HecDoubleArray();
        this.elevations = new HecDoubleArray();
        this.tableName = "";
        this.stationValues = new double[8];
        this.elevationValues = new double[8];
        this.roughnessFactors = new double[3];
        this.prepared = false;
        this.initParameters(stepCount);
        this.pointCount = 0;
        this.tableLink = null;
    }

    /**
     * Creates every parameter with stepCount entries; primary, secondary and tertiary hold length,
     * main Manning's n and energy slope, and the n value ratio starts at 1.0 so each roughness
     * factor equals its plain Manning's n until the ratio changes.
     */
    private void initParameters(int stepCount) {
        this.primaryParameter = new ModelParameter(LENGTH_PARAMETER, stepCount);
        this.tertiaryParameter = new ModelParameter(ENERGY_SLOPE_PARAMETER, stepCount);
        this.leftManningsN = new ModelParameter(LEFT_MANNINGS_N_PARAMETER, stepCount);
        this.secondaryParameter = new ModelParameter(MANNINGS_N_PARAMETER, stepCount);
        this.rightManningsN = new ModelParameter(RIGHT_MANNINGS_N_PARAMETER, stepCount);
        this.nValueRatio = new ModelParameter(N_VALUE_RATIO_PARAMETER, stepCount);
        this.nValueRatio.updateValue(new HecDouble(1.0, 2));
    }


    /**
     * Returns the linked table or, when there is no link and create is true, the table registered
     * under tableName; with create false and no link it returns null. A null tableLink shows up as
     * the caught NullPointerException.
     */
    private DataObserver loadTable(boolean create) {
        DataObserver table = null;
        try {
            table = (DataObserver)tableLink.getPairedData();
        }
        catch (NullPointerException ex) {
            if (create) {
                table = ProjectDataRegistry.getTypedElement(this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
        }
        return table;
    }

    @Override
    public void notifyListeners() {
        if (this.tableLink != null) {
            this.tableLink.detach();
            this.tableLink = null;
        }
        super.notifyListeners();
    }

    @Override
    public ChannelShape getShape() {
        return ChannelShape.EIGHT_POINT;
    }

    private ModelParameter getLeftManningsN() {
        return this.leftManningsN;
    }

    private ModelParameter getMainManningsN() {
        return this.secondaryParameter;
    }

    private ModelParameter getRightManningsN() {
        return this.rightManningsN;
    }

    private ModelParameter getNValueRatio() {
        return this.nValueRatio;
    }

    /**
     * Each value getter builds a new ParameterValue from the parameter's value under the lock, so
     * callers get a separate object rather than the parameter itself.
     */
    public ParameterValue getLeftManningsNValue() {
        this.lock.lock();
        try {
            return new ParameterValue(getLeftManningsN().getValue());
        }
        finally {
            this.lock.unlock();
        }
    }

    @Override
    public ParameterValue getMainManningsNValue() {
        this.lock.lock();
        try {
            return new ParameterValue(getMainManningsN().getValue());
        }
        finally {
            this.lock.unlock();
        }
    }

    public ParameterValue getRightManningsNValue() {
        this.lock.lock();
        try {
            return new ParameterValue(getRightManningsN().getValue());
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * The name can be empty, and is null if setTableName was given null.
     */
    public String getCrossSectionName() {
        this.lock.lock();
        try {
            return this.tableName;
        }
        finally {
            this.lock.unlock();
        }
    }

    public ParameterValue getNValueRatioValue() {
        this.lock.lock();
        try {
            return new ParameterValue(getNValueRatio().getValue());
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Stores new points unless both current arrays are defined and all eight stations and eight
     * elevations equal the new ones; if only one elevation differs, matches ends at 15, so the
     * arrays are replaced and the route notified. Returns 0 in every case.
     */
    int setPoints(HecDoubleArray stationArray, HecDoubleArray elevationArray, int unit) {
        int matches = 0;
        if (this.stations.isDefined() && this.elevations.isDefined()) {
            for (int i=0; i<8; ++i) {
                if (stations.element(i).equals(stationArray.element(i)))
                    ++matches;
                if (elevations.element(i).equals(elevationArray.element(i)))
                    ++matches;
            }
        }
        if (matches == 16) // all 8 station-elevation pairs must match for update to be ignored
            return 0;
        this.stations.set(stationArray);
        this.elevations.set(elevationArray);
        this.unitSystem = unit;
        // A missing route context shows as a NullPointerException, which is only logged, so the
        // new points are kept anyway.
        try {
            this.getContext().notifyChanged();
        }
        catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        return 0;
    }

    /** The cross-section table name, as the reach editors set it. */
    public int setCrossSectionName(String name) {
        return setTableName(name);
    }

    /**
     * Relinks to the named table: a name equal to the current one under DataUtil's comparator
     * returns at once; otherwise the old link is detached, the name stored, and a listener
     * attached if the registry holds such a distance-elevation table. Returns 0 in every case.
     */
    public int setTableName(String name) {
        boolean changed = false;
        String changedName = "";
        this.lock.lock();
        try {
            // Both names must be non-null for this shortcut; a null on either side goes through
            // the full relink.
            if (this.tableName != null && name != null && DataUtil.getStringComparator().compare(this.tableName, name) == 0)
                return 0;
            if (this.tableLink != null) {
                this.tableLink.detach();
                this.tableLink = null;
            }
            this.tableName = name;
            if (this.tableName != null && this.tableName.length() > 0) {
                DataObserver table = ProjectDataRegistry.getTypedElement(this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
                if (table != null) {
                    this.tableLink = new StorageListener(this, table);
                }
            }
            changedName = this.tableName;
            changed = true;
            return 0;
        }
        finally {
            this.lock.unlock();
            // Notification runs after the lock is released, so the route and nested sections are
            // called without this element's lock held; the early return leaves changed false, so
            // an unchanged name notifies nobody.
            if (changed)
                notifyTableChanged(changedName);
        }
    }

    /**
     * The String and HecDouble setters for each n delegate to the inherited setParameterFromString
     * or setParameterValue under the lock and return their result.
     */
    public int setLeftManningsN(String value) {
        this.lock.lock();
        try {
            return setParameterFromString(getLeftManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setLeftManningsN(HecDouble value) {
        this.lock.lock();
        try {
            return setParameterValue(getLeftManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setMainManningsN(String value) {
        this.lock.lock();
        try {
            return setParameterFromString(getMainManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setMainManningsN(HecDouble value) {
        this.lock.lock();
        try {
            return setParameterValue(getMainManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setRightManningsN(String value) {
        this.lock.lock();
        try {
            return setParameterFromString(getRightManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setRightManningsN(HecDouble value) {
        this.lock.lock();
        try {
            return setParameterValue(getRightManningsN(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    public int setNValueRatio(HecDouble value) {
        this.lock.lock();
        try {
            return setParameterValue(getNValueRatio(), value);
        }
        finally {
            this.lock.unlock();
        }
    }

    @Override
    public synchronized void resize(int digits) {
        this.getLeftManningsN().setDigits(digits);
        this.getMainManningsN().setDigits(digits);
        this.getRightManningsN().setDigits(digits);
        super.resize(digits);
        this.setPrepared(false);
    }

    @Override
    public synchronized void copyFrom(BasinElement source) {
        if (source.getShape() == ChannelShape.EIGHT_POINT) {
            super.copyFrom(source);
            EightPointCrossSection other = (EightPointCrossSection)source;
            this.setLeftManningsN(other.getLeftManningsNValue().toHecDouble());
            this.setRightManningsN(other.getRightManningsNValue().toHecDouble());
            this.setMainManningsN(other.getMainManningsNValue().toHecDouble());
            this.setNValueRatio(other.getNValueRatioValue().toHecDouble());
            this.setTableName(other.getCrossSectionName());
            this.setPrepared(false);
        }
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        // Adds left and right n details after the superclass summary and prints the name line only
        // when the name is non-empty.
        super.printSummary(writer);
        this.getLeftManningsN().printDetails(writer);
        this.getRightManningsN().printDetails(writer);
        String crossSectionName = this.getCrossSectionName();
        if (crossSectionName != null && crossSectionName.length() > 0)
            writer.println("     Cross Section Name: " + crossSectionName);
    }

    @Override
    public void applyParameterRecords(List<ParsedLine> lines) {
        int stationCount = 0;
        int elevationCount = 0;
        HecDoubleArray stationArray = new HecDoubleArray();
        HecDoubleArray elevationArray = new HecDoubleArray();
        for (int idx=0, size=lines.size(); idx<size; ++idx) {
            ParsedLine line = lines.get(idx);
            if (line.used)
                continue;
            // The n value ratio has no case here, so a record for it falls through to the key
            // checks below.
            switch (ChannelParameter.parse(line.key)) {
            case ENERGY_SLOPE:
                this.setEnergySlope(new HecDouble(line.value));
                line.used = true;
                break;
            case LENGTH:
                this.setLength(new HecDouble(line.value));
                line.used = true;
                break;
            case LEFT_MANNINGS_N:
                this.setLeftManningsN(new HecDouble(line.value));
                line.used = true;
                break;
            case MANNINGS_N:
                this.setMainManningsN(new HecDouble(line.value));
                line.used = true;
                break;
            case RIGHT_MANNINGS_N:
                this.setRightManningsN(new HecDouble(line.value));
                line.used = true;
                break;
            default:
                break;
            }
            if (line.used)
                continue;
            else if (line.key.equalsIgnoreCase("LeftOverbankManningsn")) {
                line.used = true;
                this.setLeftManningsN(new HecDouble(line.value));
            }
            else if (line.key.equalsIgnoreCase("MainChannelManningsn")) {
                line.used = true;
                this.setMainManningsN(new HecDouble(line.value));
            }
            else if (line.key.equalsIgnoreCase("RightOverbankManningsn")) {
                line.used = true;
                this.setRightManningsN(new HecDouble(line.value));
            }
            else if (line.key.equalsIgnoreCase("CrossSectionName")) {
                line.used = true;
                this.setTableName(line.value);
            }
            else if (line.key.compareToIgnoreCase("station") == 0) {
                line.used = true;
                stationArray.element(stationCount++).set(line.value);
            }
            else if (line.key.compareToIgnoreCase("elevation") == 0) {
                line.used = true;
                elevationArray.element(elevationCount++).set(line.value);
            }
        }
        // Any station or elevation record replaces the point set and writes it out as a new table;
        // writeSummary then sets unitSystem from the basin, replacing the value setPoints stored.
        if (stationCount > 0 || elevationCount > 0) {
            this.setPoints(stationArray, elevationArray, this.getContext().getStepCount());
            this.writeSummary();
        }
    }

    @Override
    protected void finishRoute() {
        this.setPrepared(false);
        super.finishRoute();
    }

    @Override
    protected int refreshPoints() {
        super.refreshPoints();
        DataObserver table = loadTable(true);
        this.setPrepared(false);
        if (table != null) {
            // getValues fills both arrays and reports how many points it read; validate later
            // checks this count is exactly 8.
            this.pointCount = table.getValues(this.stations, this.elevations);
            this.unitSystem = table.getUnitSystem();
        }
        else {
            this.pointCount = 0;
            Object[] messages = new Object[2];
            BasinModel basin = this.getContext().getBasin();
            messages[0] = basin.getName();
            messages[1] = (basin.getUnitSystem() == 2 ? "Metric" : "English");
            ErrorProcessor.notifyError(41047, messages, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
        return this.pointCount;
    }

    /**
     * Saves the current stations and elevations as a new distance-elevation table named uniquely
     * after the basin, links to it and returns 0; tableName becomes empty if no table can be made.
     * For a metric basin called North Fork the description reads North Fork (Metric) and both axes
     * are METERS.
     */
    protected int writeSummary() {
        // The basin's unit system is stored as the unit system here, and 2 is read as metric both
        // here and in prepareTables.
        this.unitSystem = this.getContext().getBasin().getUnitSystem();
        PairedDataContainer2 container = ProjectDataRegistry.getPairedDataContainer();
        // The old link is dropped first so it does not stay attached to the previous table.
        if (this.tableLink != null) {
            this.tableLink.detach();
            this.tableLink = null;
        }
        this.tableName = container.uniqueName(PairedDataType.DISTANCE_ELEVATION_TABLE, this.getContext().getBasin().getName());
        String label = this.getContext().getBasin().getName() + " (" + (this.getContext().getBasin().getUnitSystem() == 2 ? "Metric" : "English") + ")";
        DataObserver table = ProjectDataRegistry.getTypedElement(this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
        // A table already registered under the unique name is reused; otherwise the container
        // creates it.
        if (table == null) {
            table = container.addPairedData(this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
        }
        if (table != null) {
            table.setDescription(label);
            // The two branches differ only in the unit labels.
            if (this.unitSystem == 2) { /* metric */
                table.setUnits("METERS", "METERS", false);
                table.setEnabled(false);
                table.setTable(this.stations, this.elevations);
            }
            else { /* English */
                table.setUnits("FEET", "FEET", false);
                table.setEnabled(false);
                table.setTable(this.stations, this.elevations);
            }
            PairedDataContainer2.upgradeData(table);
            Object[] messages = new Object[3];
            messages[0] = table.getName();
            messages[1] = table.getXUnits().toString();
            messages[2] = this.getContext().getBasin().getName();
            ErrorProcessor.notifyError(41073, messages, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
            // finishRoute clears the prepared flag so hydraulics pick up the new points; the
            // listener is attached only after the table has been filled.
            this.finishRoute();
            this.tableLink = new StorageListener(this, table);
        }
        else
            this.tableName = "";
        return 0;
    }

    /**
     * Pre-calculates the metric station and elevation values and the
     * roughness of the three subsections used by the hydraulic calculations.
     *
     * @return 0
     */
    int prepareTables() {
        // Unit system 2 copies the points as they are; any other value scales stations and
        // elevations by the same conversion factor.
        if (this.unitSystem == 2) {
            for (int i=0; i<8; ++i) {
                this.stationValues[i] = this.stations.element(i).value();
                this.elevationValues[i] = this.elevations.element(i).value();
            }
        }
        else { /* English units -- convert to Metric */
            double conversionFactor = HecDataConversion.conversionFactor(200, 100);
            for (int i=0; i<8; ++i) {
                this.stationValues[i] = this.stations.element(i).value() * conversionFactor;
                this.elevationValues[i] = this.elevations.element(i).value() * conversionFactor;
            }
        }
        // Resets the minimum to the sentinel so getMinElevation recomputes it from the new
        // elevations.
        this.minElevation = -3.4028234663852886E38;
        // With ratio 1.5 and main n 0.04, the main channel uses roughness 0.06.
        this.roughnessFactors[0] = this.nValueRatio.getValue().doubleValue() * this.getLeftManningsN().getValue().doubleValue();
        this.roughnessFactors[1] = this.nValueRatio.getValue().doubleValue() * this.getMainManningsN().getValue().doubleValue();
        this.roughnessFactors[2] = this.nValueRatio.getValue().doubleValue() * this.getRightManningsN().getValue().doubleValue();
        this.setPrepared(true);
        return 0;
    }

    private boolean isPrepared() {
        return this.prepared;
    }

    private void setPrepared(boolean value) {
        this.prepared = value;
    }

    @Override
    public int validate() {
        int count = super.validate();
        Object[] messages = new Object[2];
        BasinModel basin = this.getContext().getBasin();
        messages[0] = basin.getName();
        messages[1] = (basin.getUnitSystem() == 2 ? "Metric" : "English");
        if (this.getCrossSectionName().length() == 0) {
            this.getContext().reportError(41040, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        // The point checks are exclusive: with 0 points neither the undefined-value nor the table
        // checks run, and with 7 only the count error is reported.
        if (this.pointCount <= 0) {
            this.getContext().reportError(41066, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else if (this.pointCount != 8) {
            String label = null;
            Object[] parts = new Object[2];
            parts[0] = this.getCrossSectionName();
            parts[1] = this.getContext().getBasin().getName();
            this.getContext().reportError(41068, parts, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else {
            // Counts each undefined station and elevation separately but reports one error: two
            // undefined values give invalid 2 yet add only 1 to count.
            int invalid = 0;
            for (int i=0; i<this.pointCount; ++i) {
                if (stations.element(i).value() == -3.4028234663852886E38)
                    ++invalid;
                if (elevations.element(i).value() == -3.4028234663852886E38)
                    ++invalid;
            }
            if (invalid > 0) {
                String label = null;
                Object[] parts = new Object[3];
                parts[0] = this.getCrossSectionName();
                parts[1] = this.getContext().getBasin().getName();
                parts[2] = Integer.toString(invalid);
                this.getContext().reportError(41069, parts, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                ++count;
            }
            boolean ok = true;
            // If no table is found, the NullPointerException is logged and ok stays true, so no
            // monotonic error is added.
            if (this.getCrossSectionName() != null && this.getCrossSectionName().length() > 0) {
                DataObserver table = loadTable(true);
                try {
                    count += table.countErrors();
                    ok = table.isMonotonic(2, 0);
                }
                catch (NullPointerException ex) {
                    LOGGER.log(Level.WARNING, ex, ex::getMessage);
                }
            }
            if (!ok) {
                String label = null;
                Object[] parts = new Object[2];
                parts[0] = this.getCrossSectionName();
                parts[1] = this.getContext().getBasin().getName();
                this.getContext().reportError(41067, parts, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                ++count;
            }
        }

        // For each n value, being invalid and having a nonzero error code are reported under
        // different codes, and only the first that applies.
        ParameterValue leftValue = this.getLeftManningsN().getValue();
        if (!leftValue.isValid()) {
            this.getContext().reportError(41041, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else if (leftValue.getErrorCode() != 0) {
            this.getContext().reportError(41042, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        ParameterValue mainValue = this.getMainManningsN().getValue();
        if (!mainValue.isValid()) {
            this.getContext().reportError(41043, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else if (mainValue.getErrorCode() != 0) {
            this.getContext().reportError(41044, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        ParameterValue rightValue = this.getRightManningsN().getValue();
        if (!rightValue.isValid()) {
            this.getContext().reportError(41045, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else if (rightValue.getErrorCode() != 0) {
            this.getContext().reportError(41046, messages, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        return count;
    }

    @Override
    public double getTopWidth(double depth) {
        if (depth <= 0)
            return 0.0;
        if (!isPrepared()) {
            prepareTables();
        }
        ExtremaHolder extrema = new ExtremaHolder();
        computeHydraulics(depth, extrema);
        return extrema.topWidth;
    }

    @Override
    public double getWettedPerimeter(double depth) {
        if (depth <= 0)
            return 0.0;
        if (!this.isPrepared()) {
            this.prepareTables();
        }
        ExtremaHolder extrema = new ExtremaHolder();
        this.computeHydraulics(depth, extrema);
        return extrema.wettedPerimeter;
    }

    @Override
    public double getStorageWidth(double depth) {
        double sf;
        double convey, area;
        double EL0, EL1;

        if (depth <= 0)
            return 0.0;
        if (!isPrepared()) {
            prepareTables();
        }
        ExtremaHolder extrema = new ExtremaHolder();

        computeHydraulics(depth, extrema);
        convey = extrema.conveyance * Math.sqrt(this.getTertiaryValue());
        area = extrema.area;

        // EL1 is a depth, not an elevation: the second sample lies 0.01 deeper; EL0 is the lowest
        // bed elevation, used to turn depths into water levels.
        EL1 = depth + 0.01;
        EL0 = getMinElevation();
        // step downward instead when the increment would cross a point's elevation
        for (int i=1;i<8;++i) {
            // With lowest point 100 and depth 2.0, a point at 102.005 lies between levels 102.0
            // and 102.01, so the second sample moves to depth 1.99 and the pair stays on one side
            // of that point.
            if (depth + EL0 <= elevationValues[i] && EL1 + EL0 >= elevationValues[i]) {
                EL1 = depth - 0.01;
            }
        }
        computeHydraulics(EL1, extrema);
        sf = (extrema.conveyance * Math.sqrt(this.getTertiaryValue()) - convey) / (extrema.area - area);
        // A negative slope starts a search that raises the sample depth by 0.01 per pass.
        if (sf < 0) {
            double nextArea;
            // The search repeats while the area change is below 1E-6, or while the slope is still
            // negative and the sample lies within 1 of depth; it ends at the first non-negative
            // slope with a real area change, or once the sample has moved a full unit.
            do {
                EL1 += 0.01;
                computeHydraulics(EL1, extrema);
                double nextConvey = extrema.conveyance * Math.sqrt(this.getTertiaryValue());
                nextArea = extrema.area;
                sf = (nextConvey - convey) / (nextArea - area);
            } while (Math.abs(nextArea - area) < 1E-6 || (sf < 0 && Math.abs(EL1 - depth) < 1));
        }
        return sf;
    }

    @Override
    public double getCelerity(double Y) {
        if (Y <= 0)
            return 0.0;
        if (!this.isPrepared()) {
            this.prepareTables();
        }
        ExtremaHolder extrema = new ExtremaHolder();
        this.computeHydraulics(Y, extrema);
        return extrema.conveyance * Math.sqrt(this.getTertiaryValue()) / extrema.area;
    }

    @Override
    public double getFlowArea(double depth) {
        if (depth <= 0)
            return 0;
        if (!this.isPrepared()) {
            this.prepareTables();
        }
        ExtremaHolder extrema = new ExtremaHolder();
        this.computeHydraulics(depth, extrema);
        return extrema.area;
    }

    @Override
    public double getDepthFromStorage(double targetFlow) {
        ExtremaHolder extrema = null;
        double low, high, next, fLow, fHigh, fNext, error;
        double factor = 0.5;

        if (!isPrepared()) {
            prepareTables();
        }
        if (targetFlow < 1E-6)
            return 0.0;
        // The first guess divides the flow by 1.5 and by the width between points 2 and 5, at
        // least 1: flow 150 over a 20-wide main channel starts at depth 5, and the second guess is
        // 5.5.
        low = targetFlow / 1.5 / Math.max(stationValues[5] - stationValues[2], 1.0);

        int iter = 0;

        extrema = new ExtremaHolder();
        this.computeHydraulics(low, extrema);
        fLow = targetFlow - extrema.conveyance * Math.sqrt(this.getTertiaryValue());
        high = 1.1 * low;
        this.computeHydraulics(high, extrema);
        fHigh = targetFlow - extrema.conveyance * Math.sqrt(this.getTertiaryValue());
        next = 0.0;
        error = 0;
        while (iter < this.maxIterations) {
            ++iter;
            // Bisection is used only when the root is bracketed and one end is more than twice the
            // other; otherwise the false-position formula is applied, even to ends that do not
            // bracket the root.
            if (fLow * fHigh < 0 && (low > 2 * high || high > 2 * low)) { /* bisection */
                next = factor * (low + high);
            }
            else { /* false-position */
                next = high - fHigh * (high - low) / (fHigh - fLow);
            }
            // The test comes before next is evaluated, so the returned depth is the last estimate,
            // not a bracket end.
            error = Math.min(Math.abs(next - low), Math.abs(next - high));
            if (error < 0.001) {
                break;
            }
            this.computeHydraulics(next, extrema);
            fNext = targetFlow - extrema.conveyance * Math.sqrt(this.getTertiaryValue());
            // With a bracket, next replaces the end whose residual has its own sign, keeping the
            // root enclosed; without one, the end with the smaller residual becomes low and next
            // becomes high.
            if (fHigh * fNext < 0) {
                if (fLow * fHigh < 0) {
                    low = next;
                    fLow = fNext;
                }
                else {
                    if (Math.abs(fLow) > Math.abs(fHigh)) {
                        low = high;
                        fLow = fHigh;
                    }
                    high = next;
                    fHigh = fNext;
                }
            }
            else {
                if (fLow * fHigh < 0) {
                    high = next;
                    fHigh = fNext;
                }
                else {
                    if (Math.abs(fLow) > Math.abs(fHigh)) {
                        low = high;
                        fLow = fHigh;
                    }
                    high = next;
                    fHigh = fNext;
                }
            }
        }
        // Running out of iterations adds one to the inherited dirtyCount and keeps the largest
        // final step error in elapsedTime.
        if (iter == maxIterations) {
            this.dirtyCount += 1;
            if (error > elapsedTime) {
                elapsedTime = error;
            }
        }
        if (next < 0) {
            next = 0;
        }
        return next;
    }

    /**
     * Scans the eight metric elevations once after each prepare: {105, 103, 101, 98, 97, 99, 102,
     * 104} yields 97, which stays cached until prepareTables resets the sentinel.
     */
    double getMinElevation() {
        if (!this.isPrepared()) {
            this.prepareTables();
        }
        if (this.minElevation == -3.4028234663852886E38) {
            this.minElevation = this.elevationValues[0];
            for (int i=1; i<8; ++i) {
                this.minElevation = Math.min(this.minElevation, this.elevationValues[i]);
            }
        }
        return this.minElevation;
    }

    /**
     * Walks the seven segments between consecutive points at water level depth plus the lowest
     * elevation, adding each wetted part's trapezoid area, wetted length and top width. Zone 0
     * takes the segments ending at points 1 and 2, zone 1 those ending at 3 to 5, and zone 2 those
     * ending at 6 and 7; each zone's conveyance is A times (A/P)^(2/3) over its roughness factor,
     * and the zone sums go into extrema.
     */
    void computeHydraulics(double depth, ExtremaHolder extrema) {
        if (!this.isPrepared()) {
            this.prepareTables();
        }
        double conversionFactor = 1.0;
        double targetElevation = depth + this.getMinElevation();
        double[] areas = new double[3];
        double[] conveyances = new double[3];
        double[] perimeters = new double[3];

        for (int i=0; i<3; ++i) {
            areas[i] = 0.0;
            conveyances[i] = 0.0;
            perimeters[i] = 0.0;
        }

        extrema.depth = depth;
        extrema.topWidth = 0.0;

        double perimeterSum = 0.0;
        // prev and cur hold the wet ends of the current segment; where a point is dry they move to
        // where the water surface crosses the segment.
        double prevStation = stationValues[0];
        double prevElevation = elevationValues[0];
        double curStation = stationValues[0];
        double curElevation = elevationValues[0];
        int zone = 0;
        for (int i=1; i<8; ++i) {
            double leftDepth, rightDepth;
            double topWidth;
            if (targetElevation > elevationValues[i-1]) {
                prevStation = stationValues[i-1];
                prevElevation = elevationValues[i-1];
                leftDepth = targetElevation - prevElevation;
                if (targetElevation > elevationValues[i]) { /* both points submerged */
                    curStation = stationValues[i];
                    curElevation = elevationValues[i];
                    rightDepth = targetElevation - curElevation;
                }
                else { /* right point above the water surface */
                    // Linear interpolation along the segment; the branch conditions make the two
                    // elevations differ, so the divisor is never zero. Points at station 0,
                    // elevation 10 and station 4, elevation 12 with water at 11 give a crossing at
                    // station 2.
                    rightDepth = 0.0;
                    curElevation = targetElevation;
                    curStation = stationValues[i - 1] + (stationValues[i] - stationValues[i - 1]) * (curElevation -
                            elevationValues[i - 1]) / (elevationValues[i] - elevationValues[i - 1]);
                }
                topWidth = Math.abs(curStation - prevStation);
            }
            else if (targetElevation > elevationValues[i]) { /* left point above the water surface */
                // Mirror case: the left end is dry, so the crossing is interpolated back from
                // point i.
                leftDepth = 0.0;
                prevElevation = targetElevation;
                prevStation = stationValues[i] - (stationValues[i] - stationValues[i - 1]) * (elevationValues[i] -
                        prevElevation) / (elevationValues[i] - elevationValues[i - 1]);
                curStation = stationValues[i];
                curElevation = elevationValues[i];
                rightDepth = targetElevation - curElevation;
                topWidth = Math.abs(curStation - prevStation);
            }
            else {
                leftDepth = 0.0;
                rightDepth = 0.0;
                topWidth = 0.0;
            }
            // Continuing the example, depths 1 and 0 over width 2 add area 1 and a wetted length
            // of sqrt(2*2 + 1*1), about 2.236.
            if (leftDepth + rightDepth > 0.0) {
                areas[zone] += 0.5 * (leftDepth + rightDepth) * topWidth;
                double dx = prevStation - curStation;
                double dy = prevElevation - curElevation;
                perimeterSum += Math.sqrt(dx * dx + dy * dy);
                extrema.topWidth += topWidth;
            }
            // points 2, 5 and 7 close the left overbank, main channel and right overbank
            if (i == 2 || i == 5 || i == 7) {
                perimeters[zone] = perimeterSum;
                // A dry zone keeps conveyance 0 rather than dividing by a zero perimeter; with
                // area 10, perimeter 10 and roughness 0.05 the zone's conveyance is 1/0.05 × 10 ×
                // 1 = 200.
                if (perimeterSum > 0)
                    conveyances[zone] = conversionFactor / roughnessFactors[zone] * areas[zone] * Math.pow(areas[zone] / perimeterSum, 2.0 / 3.0);
                ++zone;
                perimeterSum = 0.0;
            }
        }
        extrema.conveyance = 0.0;
        extrema.area = 0.0;
        extrema.wettedPerimeter = 0.0;
        for (int i=0; i<3; ++i) {
            extrema.conveyance += conveyances[i];
            extrema.area += areas[i];
            extrema.wettedPerimeter += perimeters[i];
        }
    }

    /**
     * Registers a reference to this cross section's table with the data source.
     *
     * @param source (DataSource2) the data source
     */
    @Override
    public void applyDataSource(DataSource2 source) {
        super.applyDataSource(source);
        // Only a non-empty name is registered; loadTable(false) uses the existing link only, and
        // without one the reference is built from the name and type alone.
        if (this.tableName != null && this.tableName.length() > 0)
        {
            GageReference reference = null;
            try {
                DataObserver table = loadTable(false);
                reference = (table != null) ? new GageReference(source, this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE, table) :
                    new GageReference(source, this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            catch (NullPointerException ex) {
                reference = new GageReference(source, this.tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            source.attachTo(reference);
        }
    }

    /**
     * If the type of data is <code>PairedDataType.DISTANCE_ELEVATION_TABLE</code>
     * and <code>name</code> is this cross section's table, the name is replaced
     * by <code>newName</code>.
     *
     * @param name      (String) The reference to check.
     * @param newName   (String) The replacement reference.
     * @param dataType  (PairedDataType) The type of data the reference refers to.
     * @return (int) the count of the superclass plus 1 if the table reference was replaced
     */
    @Override
    public int countValidationErrors(String name, String newName, PairedDataType dataType) {
        // The rename goes through setTableName, so it relinks to the table registered under the
        // new name and relabels nested sections.
        int count = super.countValidationErrors(name, newName, dataType);
        if (dataType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)
                && DataUtil.getStringComparator().equals(name, this.getCrossSectionName())) {
            setTableName(newName);
            ++count;
        }
        return count;
    }

    /**
     * If the type of data is <code>PairedDataType.DISTANCE_ELEVATION_TABLE</code>
     * and <code>name</code> is this cross section's table, the reference is cleared.
     *
     * @param name      (String) The reference to check.
     * @param dataType  (PairedDataType) The type of data the reference refers to.
     * @return (int) the count of the superclass plus 1 if the table reference was cleared
     */
    @Override
    public int countValidationErrors(String name, PairedDataType dataType) {
        // Clearing the name detaches the table link and notifies the route and nested sections
        // with an empty label.
        int count = super.countValidationErrors(name, dataType);
        if (dataType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)
                && DataUtil.getStringComparator().equals(name, this.getCrossSectionName())) {
            setTableName("");
            ++count;
        }
        return count;
    }

    /**
     * Collects the LabeledSection instances among the listeners that snapshotListeners returns.
     */
    private List<LabeledSection> getNestedSections() {
        List list = new ArrayList();
        for (StorageObserver observer : this.snapshotListeners()) {
            if (observer instanceof LabeledSection)
                list.add((LabeledSection)observer);
        }
        return list;
    }

    /**
     * Tells the route, if there is one, that something changed, then gives each nested section the
     * new table name as its label; a missing route does not stop the relabelling.
     */
    private void notifyTableChanged(String name) {
        Route route = getContext();
        if (route != null)
            route.notifyChanged();
        for (LabeledSection section : getNestedSections()) {
            section.setLabel(name);
        }
    }

    /**
     * Updates elements affected by the change in value, and notifies the route.
     *
     * @param parameter (Parameter) the parameter that has changed
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        // A change is forwarded only when the element has a route; each of the six channel
        // descriptors maps to its own route call, and any other descriptor is ignored.
        Route route = this.getContext();
        if (route == null)
            return;
        if (parameter.getDescriptor() instanceof ChannelParameter) {
            ChannelParameter param = (ChannelParameter)parameter.getDescriptor();
            switch (param) {
            case ENERGY_SLOPE:
                route.applyAndNotifyOutflow(parameter);
                break;
            case LENGTH:
                route.applyAndNotifyInflow(parameter);
                break;
            case LEFT_MANNINGS_N:
                route.applyAndNotifyDischarge(parameter);
                break;
            case MANNINGS_N:
                route.applyAndNotifyStage(parameter);
                break;
            case RIGHT_MANNINGS_N:
                route.applyAndNotifyElevation(parameter);
                break;
            case N_VALUE_RATIO:
                route.notifyChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sets the properties of a parameter. The properties are obtained from the
     * value object.
     *
     * @param parameter (Parameter) the parameter to be updated
     * @param value (HecDouble) the value object that holds the properties
     * @return 1 if the parameter was set, 0 otherwise
     */
    @Override
    public int applyParameterValue(Parameter<?> parameter, HecDouble value) {
        // Descriptors that are not ChannelParameter leave count at 0; a ChannelParameter outside
        // the six handled here throws IllegalArgumentException.
        int count = 0;
        if (parameter.getDescriptor() instanceof ChannelParameter) {
            ChannelParameter param = (ChannelParameter)parameter.getDescriptor();
            switch (param) {
            case ENERGY_SLOPE:
                this.setEnergySlope(value);
                ++count;
                break;
            case LENGTH:
                this.setLength(value);
                ++count;
                break;
            case LEFT_MANNINGS_N:
                this.setLeftManningsN(value);
                ++count;
                break;
            case MANNINGS_N:
                this.setMainManningsN(value);
                ++count;
                break;
            case RIGHT_MANNINGS_N:
                this.setRightManningsN(value);
                ++count;
                break;
            case N_VALUE_RATIO:
                this.setNValueRatio(value);
                ++count;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + param);
            }
        }
        return count;
    }

    @Override
    protected void applyDepthMode(RouteMethod routeMethod) {
        // Under the lock, the superclass applies the route method first, then it is set on the
        // left and right n descriptors; ChannelParameter is switched on as an enum in this class,
        // so each descriptor is one shared constant and the method set on it holds wherever that
        // constant is used.
        this.lock.lock();
        try {
            super.applyDepthMode(routeMethod);
            ((ChannelParameter)leftManningsN.getDescriptor()).setRouteMethod(routeMethod);
            ((ChannelParameter)rightManningsN.getDescriptor()).setRouteMethod(routeMethod);
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the properties of a parameter. The properties are all stored in the
     * returned value object.
     *
     * @param parameter (Parameter) the parameter to be queried
     * @return the value object that holds the properties
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        // A descriptor that is not a ChannelParameter returns this empty ParameterValue; an
        // unhandled ChannelParameter throws.
        ParameterValue value = new ParameterValue();
        if (parameter.getDescriptor() instanceof ChannelParameter) {
            ChannelParameter param = (ChannelParameter)parameter.getDescriptor();
            switch (param) {
            case ENERGY_SLOPE:
                value = this.getEnergySlope();
                break;
            case LENGTH:
                value = this.getLength();
                break;
            case LEFT_MANNINGS_N:
                value = this.getLeftManningsNValue();
                break;
            case MANNINGS_N:
                value = this.getMainManningsNValue();
                break;
            case RIGHT_MANNINGS_N:
                value = this.getRightManningsNValue();
                break;
            case N_VALUE_RATIO:
                value = this.getNValueRatioValue();
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + param);
            }
        }
        return value;
    }

    /**
     * Returns the left, main channel and right Manning's n parameters.
     *
     * @return list of model parameters
     */
    @Override
    public List<ModelParameter> getDefaultParameters() {
        // The list holds the element's own parameter objects, so changes made through it act on
        // this element.
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(getLeftManningsN());
        list.add(getMainManningsN());
        list.add(getRightManningsN());
        return list;
    }

    /**
     * Returns the length parameter and the three Manning's n parameters.
     *
     * @return list of parameters
     */
    @Override
    public List<Parameter<?>> getParameterList() {
        // As in getDefaultParameters, the entries are the live parameter objects, with the length
        // parameter taken from the superclass.
        List<Parameter<?>> list = new ArrayList<Parameter<?>>();
        list.add(this.getLengthParameter());
        list.add(this.getLeftManningsN());
        list.add(this.getMainManningsN());
        list.add(this.getRightManningsN());
        return list;
    }

    /**
     * Returns the n value ratio parameter.
     *
     * @return list of model parameters
     */
    @Override
    public List<ModelParameter> getOutputParameters() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(this.getNValueRatio());
        return list;
    }

}
