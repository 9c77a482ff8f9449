/*
 * Holds the settings for interpolating met station gages over a grid: the interpolation method,
 * the adjustment type, a lapse rate with its units, a bias grid name, the gage type and the gage
 * records. parse3 reads these settings from parsed key/value lines through the builder, and
 * printSettings writes them back under the same keys. The gage data entries, the bias-adjustment
 * values and the bias grid definition are computed lazily on first use and cached in fields.
 * buildPoints and getTimeSeries both walk the same cached gage data list, so their results line up
 * index by index.
 */
package hms.model.met.interpolation;

import hec.data.UnitsConversionException;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import hms.grid.DoubleGrid;
import hms.grid.GridDefinition;
import app.raster.io2.RasterClipper;
import hms.interpolation.AdjustmentType;
import hms.interpolation.Gage;
import hms.interpolation.GageSet;
import hms.interpolation.InterpolationMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.format.MeasurementParseException;
import javax.measure.quantity.Length;
import javax.measure.quantity.Temperature;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

import static hms.util.FileUtil.isDefinedValue;
import static hms.util.FileUtil.toLocalTime;
import static hms.util.FileUtil.toUtcTime;

public class MetStationData {

    private static final Logger LOGGER;

    static {
        // make sure the US customary unit system is loaded before units are used
        USCustomary.getInstance();
        LOGGER = Logger.getLogger(MetStationData.class.getName());
    }

    private final InterpolationMethod interpolationMethod;
    private final AdjustmentType adjustmentMethod;
    private final float lapseRate;
    private final Unit<Temperature> temperatureUnit;
    private final Unit<Length> verticalUnit;
    private final String biasGrid;
    private final GageType gageType;
    /**
     * Gage records compared as a set by matches and used by name to look up data entries and
     * search radii.
     */
    private final Set<GageRecord> gages;

    /**
     * Lazily filled caches: adjustedValues and grid are set together by computeAdjustments, and
     * gageData is set by getGageData; all stay null until first use.
     */
    private float[] adjustedValues = null;
    private GridDefinition grid = null;
    private List<DataEntry> gageData = null;

    private HecTime lastModified;

    /**
     * Copies the settings and the gage set but not the cached adjustments, grid or gage data, so
     * the copy recomputes them on first use.
     */
    public MetStationData(MetStationData other) {
        interpolationMethod = other.interpolationMethod;
        adjustmentMethod = other.adjustmentMethod;
        lapseRate = other.lapseRate;
        temperatureUnit = other.temperatureUnit;
        verticalUnit = other.verticalUnit;
        biasGrid = other.biasGrid;
        gageType = other.gageType;
        gages = new HashSet<>(other.gages);
        // getLastModified already returns a copy, so the new object never shares its HecTime with
        // the other one.
        lastModified = new HecTime(other.getLastModified());
    }

    MetStationData(MetStationDataBuilder builder) {
        this.interpolationMethod = builder.interpolationMethod;
        this.adjustmentMethod = builder.adjustmentMethod;
        this.lapseRate = builder.lapseRate;
        this.temperatureUnit = builder.temperatureUnit;
        this.verticalUnit = builder.verticalUnit;
        this.biasGrid = builder.biasGrid;
        this.gageType = builder.gageType;
        // The builder's set is stored as-is, not copied.
        this.gages = builder.gages;

        lastModified = new HecTime(10);
        // A freshly built object is stamped with the current time; parse3 later overwrites it when
        // the file holds a defined date.
        lastModified.setCurrent();
    }

    public void setLastModified(HecTime last) {
        // Stores the given instance without copying, while the getter hands out copies.
        lastModified = last;
    }

    public HecTime getLastModified() {
        return new HecTime(lastModified);
    }

    /**
     * Returns false for null; units are compared by their string form rather than by unit
     * equality.
     */
    public boolean matches(MetStationData other) {
        boolean matches = false;
        if (other != null) {
            // The vertical unit only counts when the adjustment is LAPSE and the bias grid only
            // when it is BIAS, but the lapse rate value is always compared.
            matches = interpolationMethod.equals(other.interpolationMethod)
                    && adjustmentMethod.equals(other.adjustmentMethod)
                    && Double.compare(lapseRate, other.lapseRate) == 0
                    && temperatureUnit.toString().equals(other.temperatureUnit.toString())
                    && (!AdjustmentType.LAPSE.equals(adjustmentMethod) || verticalUnit.toString().equals(other.verticalUnit.toString()))
                    && (!AdjustmentType.BIAS.equals(adjustmentMethod) || biasGrid.equals(other.biasGrid))
                    && gageType.equals(other.gageType)
                    && gagesMatch(other);
        }
        return matches;
    }

    private boolean gagesMatch(MetStationData other) {
        // Set equality in both directions first; the nested loop then compares the search radius
        // in metres for each pair of records sharing a non-null name, and any difference makes the
        // result false.
        boolean matches = gages.containsAll(other.gages) && other.gages.containsAll(gages);
        if (matches) {
            for (GageRecord gage : gages) {
                for (GageRecord otherGage : other.gages) {
                    if (gage.getName() != null && gage.getName().equals(otherGage.getName())) {
                        if (Double.compare(gage.getRadiusIn(Units.METRE), otherGage.getRadiusIn(Units.METRE)) != 0) {
                            matches = false;
                            break;
                        }
                    }
                }
            }
        }
        return matches;
    }

    public static MetStationDataBuilder builder() {
        return new MetStationDataBuilder();
    }

    public AdjustmentType getAdjustmentMethod() {
        return adjustmentMethod;
    }

    /**
     * Converts the stored rate, degrees per vertical unit, into the target units. The vertical
     * converter is inversed because the length sits in the denominator: 6.5 per kilometre
     * converted to metres gives 6.5 × 0.001 = 0.0065 per metre.
     */
    public float convertLapseRate(Unit<Temperature> targetTemperature, Unit<Length> targetVertical) {
        UnitConverter temperatureConverter = temperatureUnit.getConverterTo(targetTemperature);
        UnitConverter verticalConverter = verticalUnit.getConverterTo(targetVertical).inverse();

        // only the scaling part of the temperature conversion applies to a rate
        UnitConverter linearConverter;
        List<? extends UnitConverter> steps = temperatureConverter.getConversionSteps();
        if (steps.get(0).isLinear()) {
            linearConverter = steps.get(0);
        } else {
            linearConverter = steps.get(1);
        }

        return (float) (linearConverter.convert(1.0) * verticalConverter.convert(1.0) * lapseRate);
    }

    /**
     * Computed once under the object lock; the crs and extent of the first call fix the result,
     * and later arguments are ignored. If no bias grid is found the value stays null and every
     * call retries and reports the error again.
     */
    synchronized float[] getAdjustedValues(String crs, Envelope extent) {
        if (adjustedValues == null) {
            computeAdjustments(crs, extent);
        }
        return adjustedValues;
    }

    private void computeAdjustments(String crs, Envelope extent) {
        GageSet points = buildPoints(crs);

        // The extent is widened to cover every gage location so the clipped bias grid reaches
        // gages lying outside the model extent.
        Envelope biasExtent = new Envelope(extent);
        for (int i = 0; i < points.size(); i++) {
            biasExtent.expandToInclude(points.getLocation(i));
        }

        TimeStamp precipNormal = findPrecipNormal();
        if (precipNormal == null) {
            // Without a matching precipitation-normal grid, neither adjustedValues nor grid is
            // set.
            ErrorProcessor.notifyError(25601, new Object[]{biasGrid},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            DoubleGrid stats = precipNormal.getStatistics();
            // The statistics grid is reprojected from its own CRS to the requested one before
            // clipping to the widened extent.
            DoubleGrid biasCropMet = RasterClipper.clipRaster(
                    CoordinateTransform.builder().from(stats.getGrid().getCrs())
                            .to(crs).build()
                            .apply(stats),
                    biasExtent
            );

            double[] values = biasCropMet.getBand(1);

            // Values are normalised to millimetres. A grid in inches, for example, turns 2.0 into
            // 50.8.
            UnitConverter converter = null;
            Unit unit = precipNormal.getUnit();
            if (unit != null) {
                // A unit that is not a length makes the conversion fail; a warning is raised and
                // the values are kept in their stored unit.
                try {
                    converter = unit.asType(Length.class).getConverterTo(MetricPrefix.MILLI(Units.METRE));
                } catch (Exception e) {
                    ErrorProcessor.notifyError(25610, new Object[]{biasGrid},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }

            float[] floats = new float[values.length];
            for (int i = 0; i < floats.length; i++) {
                // Only when a converter exists are undefined cells turned into NaN; otherwise
                // every value, undefined ones included, is cast unchanged.
                if (converter != null) {
                    if (isDefinedValue(values[i])) {
                        values[i] = converter.convert(values[i]);
                    } else {
                        values[i] = Double.NaN;
                    }
                }
                floats[i] = (float) values[i];
            }
            // grid and adjustedValues are assigned together, so both getters see a consistent
            // pair.
            grid = biasCropMet.getGrid();
            adjustedValues = floats;
        }
    }

    /**
     * Returns the snapshot of the first precipitation-normal grid whose name equals biasGrid
     * exactly (case-sensitive), or null when none does.
     */
    private TimeStamp findPrecipNormal() {
        for (CropGrid grid : ProjectDataRegistry.getGridData().getGridsOfType(DataType.PRECIPITATION_NORMAL)) {
            if (grid.getName().equals(biasGrid)) {
                return grid.getSnapshot();
            }
        }
        return null;
    }

    synchronized GridDefinition getGrid(String crs, Envelope extent) {
        if (grid == null) {
            computeAdjustments(crs, extent);
        }
        return grid;
    }

    /**
     * Writes the settings as indented key/value lines that parse3 can read back, and returns 0.
     */
    public int printSettings(PrintWriter out) {
        int errorCode = 0;

        out.println("     Interpolation Method: " + interpolationMethod.name());
        out.println("     Adjustment Method: " + adjustmentMethod.name());
        if (adjustmentMethod.equals(AdjustmentType.LAPSE)) {
            out.println("     Lapse Rate: " + lapseRate);
            // Any temperature unit other than Fahrenheit is labelled with the metric text.
            if (temperatureUnit.equals(USCustomary.FAHRENHEIT)) {
                out.println("     Lapse Rate Temperature Units: " + Messages.getText("LapseRate_TemperatureUnits_USC_L"));
            } else {
                out.println("     Lapse Rate Temperature Units: " + Messages.getText("LapseRate_TemperatureUnits_Metric_L"));
            }
            out.println("     Lapse Rate Vertical Units: " + verticalUnit);
        }
        if (adjustmentMethod.equals(AdjustmentType.BIAS)) {
            out.println("     Bias Grid: " + biasGrid);
        }

        out.println("     Gage Type: " + gageType.name());
        for (GageRecord gage : gages) {
            gage.print(out);
        }

        // The time is written in UTC; parse3 converts it back with toLocalTime, so a
        // write-then-read round trip keeps the local time.
        if (lastModified.isDefined()) {
            HecTime rounded = toUtcTime(getLastModified());
            out.println("     Last Modified Date: " + rounded.date());
            out.println("     Last Modified Time: " + rounded.time());
        }

        return errorCode;
    }

    /**
     * Only lines not yet marked used are considered, and each recognised line is marked used so
     * later parsers skip it. Keys are compared case-insensitively against the names with
     * whitespace removed, so "Interpolation Method" matches "interpolationmethod".
     */
    public static MetStationData parse3(List<ParsedLine> allLines) {
        String interpolationMethodKey = "Interpolation Method".replaceAll("\\s", "");
        String adjustmentMethodKey = "Adjustment Method".replaceAll("\\s", "");
        String gageTypeKey = "Gage Type".replaceAll("\\s", "");
        String biasGridKey = "Bias Grid".replaceAll("\\s", "");
        String lapseRateKey = "Lapse Rate".replaceAll("\\s", "");
        String lrTemperatureKey = "Lapse Rate Temperature Units".replaceAll("\\s", "");
        String lrVerticalKey = "Lapse Rate Vertical Units".replaceAll("\\s", "");
        String gageKey = "Gage".replaceAll("\\s", "");

        // Defaults used when a key is absent; the vertical default is a thousand metres.
        InterpolationMethod interpolationMethod = InterpolationMethod.NEAREST_NEIGHBOR;
        AdjustmentType adjustmentMethod = AdjustmentType.NONE;
        float lapseRate = 0.0f;
        Unit<Temperature> temperatureUnit = Units.CELSIUS;
        Unit<Length> verticalUnit = Units.METRE.multiply(1000.0);
        String biasGrid = "";
        GageType gageType = GageType.PRECIP_GAGE;
        Set<GageRecord> gages = new HashSet<>();

        for (ParsedLine line : allLines) {
            if (!line.used) {
                if (line.key.equalsIgnoreCase(interpolationMethodKey)) {
                    // valueOf throws IllegalArgumentException for a name that is not one of the
                    // enum constants.
                    interpolationMethod = InterpolationMethod.valueOf(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(adjustmentMethodKey)) {
                    adjustmentMethod = AdjustmentType.valueOf(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(gageTypeKey)) {
                    gageType = GageType.valueOf(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(biasGridKey)) {
                    biasGrid = line.value;
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(lapseRateKey)) {
                    try {
                        lapseRate = Float.parseFloat(line.value);
                    } catch (NumberFormatException e) {
                        ErrorProcessor.notifyError(25602, new Object[]{},
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        Logger.getLogger(MetStationData.class.getName()).log(Level.SEVERE, "Unable to parse lapse rate");
                        // An unparsable lapse rate is reported and falls back to zero.
                        lapseRate = 0.0f;
                    }
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(lrTemperatureKey)) {
                    if (line.value.equals("\u00c2\u00b0F") || line.value.equalsIgnoreCase(Messages.getText("LapseRate_TemperatureUnits_USC_L"))) {
                        temperatureUnit = USCustomary.FAHRENHEIT;
                        line.used = true;
                    } else if (line.value.equals("\u00c2\u00b0C") || line.value.equalsIgnoreCase(Messages.getText("LapseRate_TemperatureUnits_Metric_L"))) {
                        temperatureUnit = Units.CELSIUS;
                        line.used = true;
                    } else {
                        line.used = true;
                    }
                } else if (line.key.equalsIgnoreCase(lrVerticalKey)) {
                    try {
                        verticalUnit = SimpleUnitFormat.getInstance().parse(line.value).asType(Length.class);
                    } catch (MeasurementParseException e) {
                        ErrorProcessor.notifyError(25609, new Object[]{line.value},
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }
                    line.used = true;
                } else if (line.key.equalsIgnoreCase(gageKey)) {
                    // The whole line list is handed over, and this line is not marked used here; a
                    // null result adds nothing.
                    GageRecord gage = GageRecord.fromLines(allLines);
                    if (gage != null) {
                        gages.add(gage);
                    }
                }
            }
        }
        // Runs after the main loop, so it only sees lines the loop left unused.
        HecTime lastModified = parseLastModified(allLines);

        MetStationData metStation = builder()
                .gageType(gageType)
                .interpolationMethod(interpolationMethod)
                .adjustmentMethod(adjustmentMethod)
                .biasGrid(biasGrid)
                .lapseRate(lapseRate)
                .lapseRateUnits(temperatureUnit, verticalUnit)
                .gages(gages)
                .build();

        // An undefined date leaves the builder's current-time stamp in place.
        if (lastModified.isDefined()) {
            metStation.setLastModified(toLocalTime(lastModified));
        }

        return metStation;
    }

    /**
     * Date and time are set separately on one HecTime, so either may appear first. Blank keys are
     * marked used here, and a date or time line with an empty value stays unused.
     */
    private static HecTime parseLastModified(List<ParsedLine> allLines) {
        HecTime date = new HecTime(0);
        for (ParsedLine line : allLines) {
            if (line.used) {
                continue;
            } else if (line.key == null || line.key.length() < 1) {
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("lastmodifieddate") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    date.setDate(line.value);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    date.setTime(line.value);
                    line.used = true;
                }
            }
        }
        return date;
    }

    /**
     * Builds one interpolation point per cached gage data entry, in that list's order. Without a
     * CRS, coordinates stay in degrees and radii are in metres; with one, coordinates are
     * transformed and radii use the CRS's linear unit.
     */
    public GageSet buildPoints(String crs) {
        Unit unit = Units.METRE;

        CoordinateTransform transform = null;
        if (crs != null && !crs.isEmpty()) {
            transform = CoordinateTransform.builder().fromDefault().to(crs).build();
            unit = Strings.getLinearUnit(crs);
        }

        // Radii are keyed by gage name so each data entry can find its record's radius.
        Map<String, Float> radii = new HashMap<>();
        for (GageRecord gage : this.gages) {
            radii.put(gage.getName(), gage.getRadiusIn(unit));
        }

        Gage[] points = new Gage[getGageData().size()];
        for (int i = 0; i < getGageData().size(); i++) {
            DataEntry data = getGageData().get(i);

            double[] xy;
            if (transform == null) {
                // x is taken from the window-end degrees and y from the window-start degrees, in
                // the same order passed to the transform below.
                xy = new double[]{
                        data.getWindowEnd().getDegrees(),
                        data.getWindowStart().getDegrees()
                };
            } else {
                xy = transform.transform(data.getWindowEnd().getDegrees(),
                        data.getWindowStart().getDegrees());
            }

            points[i] = Gage.builder()
                    .setLocation(new Coordinate(xy[0], xy[1]))
                    .setSearchRadius(radii.get(data.getName()))
                    .setElevation((float) data.getDefaultQuantity().inUnitSystem(2).value())
                    .build();
        }
        // The transform is closed once every point is built, and only when one was created.
        Optional.ofNullable(transform).ifPresent(CoordinateTransform::close);

        return new GageSet(points);
    }

    /**
     * Built once under the object lock. A gage that is missing from the registry, or whose
     * coordinates are undefined, is reported and left out, so the list can be shorter than the
     * gage set. The cached list is kept even when empty, so these errors are raised only on the
     * first call.
     */
    public synchronized List<DataEntry> getGageData() {
        if (gageData == null) {
            gageData = new ArrayList<>();
            for (GageRecord gage : gages) {
                String gageName = gage.getName();
                DataEntry thisGageData = ProjectDataRegistry.getGageData().find(gageName, gageType);
                if (thisGageData == null) {
                    ErrorProcessor.notifyError(25604, new Object[]{gageName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                } else {
                    if (!isDefinedValue(thisGageData.getWindowStart().getDegrees())
                            || !isDefinedValue(thisGageData.getWindowEnd().getDegrees())) {
                        ErrorProcessor.notifyError(25605, new Object[]{gageName},
                                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    } else {
                        gageData.add(thisGageData);
                    }
                }
            }
        }
        return gageData;
    }

    public String getGridName() {
        return getBiasGrid();
    }

    public float getLapseRate(Unit<Temperature> targetTemperature, Unit<Length> targetVertical) {
        return convertLapseRate(targetTemperature, targetVertical);
    }

    public String getBiasGrid() {
        return biasGrid;
    }

    public GageType getGageType() {
        return gageType;
    }

    public Set<GageRecord> getGages() {
        return gages;
    }

    public Set<GageRecord> getStationGages() {
        return getGages();
    }

    /** The kind of gage the stations are, which the gage choices are drawn from. */
    public GageType getGageList() {
        return getGageType();
    }

    public InterpolationMethod getInterpolationMethod() {
        return interpolationMethod;
    }

    /**
     * Reads one series per cached gage data entry, in the same order as buildPoints, and converts
     * each from the units matched to the entry's source file into the requested units.
     */
    public List<doubleArrayContainer> getTimeSeries(
            LocalDateTime startWindow, LocalDateTime endWindow,
            int timeBlock, String units
    ) {
        List<doubleArrayContainer> gageData = new ArrayList<>();

        // The interval code comes from the gage type and data types; see getDssInterval.
        int intType = getDssInterval();

        List<DataEntry> gages = getGageData();

        for (int i = 0; i < gages.size();
                i++) {
            DataEntry entry = gages.get(i);
            GageTimeSeriesSource view = entry.getView();

            doubleArrayContainer data = new doubleArrayContainer();
            view.readValuesByName(startWindow, endWindow, timeBlock, entry.getSourceFile(), intType, data);
            try {
                hec.data.Units.convertUnits(data.array, hec.data.Units.getBestMatch(entry.getSourceFile()), hec.data.Units.getBestMatch(units));
            } catch (UnitsConversionException e) {
                // On a conversion failure the stack trace is printed and the unconverted values
                // are still added.
                e.printStackTrace();
            }
            gageData.add(data);
        }
        return gageData;
    }

    /**
     * Maps the derived data type to the reader's code: PER_AVER gives 1, INST_VAL gives 0, and
     * everything else, including PER_CUM, gives 2.
     */
    int getDssInterval() {
        DssDataType timeSeriesType = getDataType();
        int intType;
        if (DssDataType.PER_AVER.equals(timeSeriesType)) {
            intType = 1;
        } else if (DssDataType.INST_VAL.equals(timeSeriesType)) {
            intType = 0;
        } else {
            intType = 2;
        }
        return intType;
    }

    /**
     * True only when every entry is INST_VAL; an entry with a null type makes it false, and an
     * empty list gives true.
     */
    private boolean allInstantaneous() {
        boolean instantaneous = true;
        for (DataEntry entry : getGageData()) {
            if ((entry.getDataType() == null) || !DssDataType.INST_VAL.equals(entry.getDataType())) {
                instantaneous = false;
            }
        }
        return instantaneous;
    }

    /**
     * Precipitation and ET gages are always cumulative whatever their entries say. Other gage
     * types are instantaneous only when all entries are, and period-average otherwise; with no
     * gage data that means INST_VAL.
     */
    public DssDataType getDataType() {
        DssDataType timeSeriesType;
        if (GageType.PRECIP_GAGE.equals(getGageType()) || GageType.ET_GAGE.equals(getGageType())) {
            timeSeriesType = DssDataType.PER_CUM;
        } else if (allInstantaneous()) {
            timeSeriesType = DssDataType.INST_VAL;
        } else {
            timeSeriesType = DssDataType.PER_AVER;
        }
        return timeSeriesType;
    }
}
