/*
 * Holds a gage definition built from a GageDefinitionBuilder, filling each optional field the
 * builder left null with a default: a manual-entry DSS source in the project file, an empty
 * description, a 32.808 elevation, unset coordinates and the project's default interval. The
 * static helpers turn text values read from a gage file into distance and coordinate values.
 * toBuilder and differs link a definition back to a builder for editing and change detection. Time
 * series access and validation come from the GageTimeSeriesSource defaults and GageValidator,
 * which read through the resolved data source.
 */
package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;

import hms.ParameterTypes;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.TimeWindow;
import hms.util.FileUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Stores the definition of a gage: its type, data source, location, heights and time ranges.
 */
final class GageDefinition implements GageTimeSeriesSource {

    private final String name;

    private final GageType type;

    private final DataSourceFactory dataSource;

    private final String description;

    private final ParameterValue elevation;

    private final CoordinateValue latitude;

    private final CoordinateValue longitude;

    private final ParameterValue referenceHeight;

    private final String stationId;

    /**
     * An immutable copy of the builder's list, so later builder edits never reach this definition;
     * List.copyOf rejects null elements.
     */
    private final List<TimeWindow> timeRanges;

    /**
     * Kept as given or defaulted, but dssPathname and intervalMinutes take the interval from the
     * data source instead of this field.
     */
    private final int interval;

    GageDefinition(GageDefinitionBuilder builder) {
        name = builder.name;
        type = builder.type;
        // Order matters: defaultDataSource builds its pathname from name and type, so both are
        // assigned first. Optional.orElse evaluates its argument eagerly, so the default source
        // and its project lookups are built even when the builder supplies a source. While it
        // runs, the dataSource field is still null, so intervalMinutes returns 0 and the default
        // pathname gets the 15MIN E part.
        dataSource = Optional.ofNullable(builder.dataSource).orElse(defaultDataSource());
        description = Optional.ofNullable(builder.description).orElse("");
        // A missing elevation takes the non-null branch of distanceOrDefault: 32.808 with units
        // flag 1, because "Feet" matches.
        elevation = Optional.ofNullable(builder.elevation).orElse(distanceOrDefault("32.808", "Feet"));
        latitude = Optional.ofNullable(builder.latitude).orElse(new CoordinateValue(null));
        longitude = Optional.ofNullable(builder.longitude).orElse(new CoordinateValue(null));
        // A missing reference height becomes a DISTANCE value with nothing set, not zero.
        referenceHeight = Optional.ofNullable(builder.referenceHeight).orElse(distance(null, null));
        stationId = Optional.ofNullable(builder.stationId).orElse("");
        timeRanges = List.copyOf(builder.timeRanges);
        // The project configuration is read once, at construction, so a later change to the
        // default interval leaves this definition as it was.
        interval = Optional.ofNullable(builder.interval).orElse(ProjectDataRegistry.getSettings().getConfig().getDefaultInterval());
    }

    public static GageDefinitionBuilder builder(String name, GageType type) {
        return new GageDefinitionBuilder(name, type);
    }

    /**
     * Copies the resolved fields, so the returned builder holds the defaults rather than any nulls
     * the first builder had; GageDefinitionBuilder.copyOf relies on this build-and-copy round
     * trip.
     */
    public static GageDefinitionBuilder toBuilder(GageDefinition definition) {
        return new GageDefinitionBuilder(definition.name, definition.type)
                .setDataSource(definition.dataSource)
                .setDescription(definition.description)
                .setElevation(definition.elevation)
                .setLatitude(definition.latitude)
                .setLongitude(definition.longitude)
                .setReferenceHeight(definition.referenceHeight)
                .setStationId(definition.stationId)
                .setInterval(definition.interval)
                .setTimeRanges(definition.timeRanges);
    }

    /**
     * When either argument is null the result is 32.808 in unit system 1. Otherwise "Feet" in any
     * case selects flag 1 and any other unit text selects flag 2, and the value is set with the
     * project's unit system. For example, ("10", "meters") gives flag 2 holding 10.
     */
    public static ParameterValue distanceOrDefault(String value, String units) {
        if (value == null || units == null) {
            ParameterValue param = new ParameterValue(ParameterTypes.DISTANCE, 1);
            param.setUnitSystem(1, false);
            param.setValue("32.808", 2);
            return param;
        } else {
            int unitsFlag = units.equalsIgnoreCase("Feet") ? 1 : 2;
            ParameterValue param = new ParameterValue(ParameterTypes.DISTANCE, unitsFlag);
            param.setUnitSystem(unitsFlag, false);
            param.setValue(value, ProjectDataRegistry.getSettings().getUnitSystem());
            return param;

        }
    }

    /**
     * Parses like distanceOrDefault, but a null value or null units yield an unset DISTANCE value
     * instead of 32.808.
     */
    public static ParameterValue distance(String value, String units) {
        if (value == null || units == null) {
            return new ParameterValue(ParameterTypes.DISTANCE, 1);
        } else {
            int unitsFlag = units.equalsIgnoreCase("Feet") ? 1 : 2;
            ParameterValue param = new ParameterValue(ParameterTypes.DISTANCE, unitsFlag);
            param.setUnitSystem(unitsFlag, false);
            param.setValue(value, ProjectDataRegistry.getSettings().getUnitSystem());
            return param;
        }
    }

    /**
     * The value argument wins over text and goes through Long.parseLong, so "45.5" there throws
     * NumberFormatException; text goes through Double.parseDouble. With both null the coordinate
     * stays unset.
     */
    public static CoordinateValue parseCoordinate(String value, String text) {
        CoordinateValue coordinate = new CoordinateValue(null);
        if (value != null) {
            coordinate.setDegrees(Long.parseLong(value));
        } else if (text != null) {
            coordinate.setDegrees(Double.parseDouble(text));
        }
        return coordinate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GageType getType() {
        return type;
    }

    @Override
    public DataSourceFactory getDataSource() {
        return dataSource;
    }

    /**
     * Returns the gage description as an input attribute
     *
     * @return description text
     */
    public String getDescription() {
        return description;
    }

    ParameterValue getElevation() {
        return elevation;
    }

    public CoordinateValue getLatitude() {
        return latitude;
    }

    public CoordinateValue getLongitude() {
        return longitude;
    }

    ParameterValue getReferenceHeight() {
        return referenceHeight;
    }

    /**
     * Returns the gage station id as input data.
     *
     * @return gage station id
     */
    public String getStationId() {
        return stationId;
    }

    /**
     * Returns an unmodifiable list of time ranges.
     *
     * @return a list of time ranges
     */
    public List<TimeWindow> getTimeRanges() {
        return timeRanges;
    }

    @Override
    public int validationErrors() {
        return GageValidator.validateSeries(this);
    }

    /**
     * Returns the record type for this gage definition.
     *
     * @return {@code 0} if this definition has no associated time series, otherwise returns a record type code
     */
    public int getRecordType() {
        int recordType = 0;
        HmsTimeSeries series = timeSeries();
        if (series != null) {
            recordType = series.recordType();
        }

        return recordType;
    }

    /**
     * Returns the default time series sample interval for this definition.
     *
     * @return time series sample interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Returns a suggested default filename to be used for gage data storage, made up of the current
     * project directory and project name, with a <code>.dss</code> extension.
     *
     * @return suggested project DSS filepath
     */
    public String defaultDssFilePath() {
        String fileName = FileUtil.withExtension(ProjectDataRegistry.getProject().name(), ".dss");
        return FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), fileName);
    }

    /**
     * Builds a default DSS pathname for this gage from its name, type and interval.
     *
     * @return default DSS pathname
     */
    public String dssPathname() {
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart(" ");
        pathname.setBPart(getName());
        pathname.setCPart(GageType.getDefaultPartName(type, precipType()));
        pathname.setDPart(" ");
        // The E part comes from the data source's interval; with no pathname, intervalMinutes is 0
        // and 15MIN is used.
        if (intervalMinutes() > 0) {
            pathname.setEPart(HecTimeSeriesBase.getEPartFromInterval(intervalMinutes()));
        } else {
            pathname.setEPart("15MIN");
        }
        pathname.setFPart("GAGE");

        return pathname.pathname();
    }

    static boolean differs(GageDefinition definition, GageDefinitionBuilder builder) {
        if (definition == null || builder == null) {
            return true;
        }

        // Compares the definition's resolved fields with the builder's raw ones, so a builder
        // field left null counts as different from its defaulted value: a null description against
        // "" returns true, as does a null builder interval. timeRanges compares element by
        // element, in order.
        return !Objects.equals(definition.name, builder.name)
                || !Objects.equals(definition.type, builder.type)
                || !Objects.equals(definition.dataSource, builder.dataSource)
                || !Objects.equals(definition.description, builder.description)
                || !Objects.equals(definition.elevation, builder.elevation)
                || !Objects.equals(definition.latitude, builder.latitude)
                || !Objects.equals(definition.longitude, builder.longitude)
                || !Objects.equals(definition.referenceHeight, builder.referenceHeight)
                || !Objects.equals(definition.stationId, builder.stationId)
                || !Objects.equals(definition.interval, builder.interval)
                || !definition.timeRanges.equals(builder.timeRanges);
    }

    /**
     * Uses the project DSS file and this gage's default pathname as a manual entry.
     */
    private DataSourceFactory defaultDataSource() {
        String dssFile = defaultDssFilePath();
        String pathname = dssPathname();
        return DataSourceFactory.create(EntryType.MANUAL_ENTRY, dssFile, pathname);
    }
}
