/*
 * Loads a gage manager from a text .gage file, writes it back to the same path and loads it again,
 * returning the reloaded manager. Loading reads every record and takes the first "Gage Manager"
 * record for the manager's name, version and separator. Each "Gage" record becomes a DataEntry
 * through a GageDefinitionBuilder, with a variant for DSS sources and placeholder series where
 * needed. Call the with* methods before write, because the PathContext they build decides how data
 * file names in the records are resolved against overrides and the project directory.
 */
package hms.model.data.gage;

import hec.io.TimeSeriesContainer;

import hms.model.Project;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.data.variant.TimeWindow;
import hms.model.io.Record;
import hms.model.io.TextFileReader;
import hms.util.FileUtil;
import hms.util.FilePaths;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Reads a gage manager file and writes it back.
 */
public final class GageFileWriter {

    private static final Logger LOGGER = Logger.getLogger(GageFileWriter.class.getName());

    private final String gagePath;

    /**
     * Starts as PathContext.EMPTY, and each with* call replaces it with the context the call
     * returns.
     */
    private PathContext options;

    private GageFileWriter(String gagePath) {
        this.gagePath = gagePath;
        this.options = PathContext.EMPTY;
    }

    /**
     * Creates a new instance of {@link GageFileWriter}.
     *
     * @param path the path to the <code>.gage</code> file
     * @return a new instance of this class
     */
    public static GageFileWriter create(String path) {
        return new GageFileWriter(path);
    }

    /**
     * Assigns the project to the writer.
     *
     * @param project the project
     * @return this file writer
     */
    public GageFileWriter withProject(Project project) {
        this.options = options.withProject(project);
        return this;
    }

    /**
     * Assigns the project DSS output file to the writer.
     *
     * @param dssFile the project DSS file
     * @return this file writer
     */
    public GageFileWriter withDssFile(String dssFile) {
        this.options = options.withDssFile(dssFile);
        return this;
    }

    /**
     * Assigns the name overrides to the writer.
     *
     * @param overrides the name overrides
     * @return this file writer
     */
    public GageFileWriter withOverrides(Map<String, String> overrides) {
        this.options = options.withOverrides(overrides);
        return this;
    }

    /**
     * Reads the gage manager from the gage file, saves it back to the same file and reads it again.
     *
     * @return the re-read gage manager or {@code null} if the path is not a gage file
     */
    public DataSource2 write() {
        // Both loads use the same path and options, so the result shows what save actually wrote
        // rather than the first load. A path not ending in .gage skips saving and yields null.
        DataSource2 manager = buildManager(gagePath, options);
        if (manager != null) {
            DataSource2.save(manager, gagePath);
            return buildManager(gagePath, options);
        }
        return null;
    }

    private static DataSource2 buildManager(String gagePath, PathContext options) {
        // The suffix check is case-sensitive: "basin.GAGE" is rejected with a warning and null.
        if (!isGageFile(gagePath)) {
            LOGGER.warning(() -> "Invalid input: " + gagePath);
            return null;
        }

        List<Record> records = TextFileReader.readRecords(gagePath);

        // Only the first "Gage Manager" record is used, and record names must match exactly.
        DataSource2 manager = records.stream()
                .filter(record -> record.getName().equals("Gage Manager"))
                .findFirst()
                .map(GageFileWriter::readManager)
                .orElse(null);

        if (manager == null) { // no manager record in the file
            manager = DataSource2.create();
        }

        // Gages are added in file order, each read with the same options.
        List<DataEntry> gages = records.stream()
                .filter(record -> record.getName().equals("Gage"))
                .map(record -> readGage(record, options))
                .toList();

        for (DataEntry gage : gages) {
            manager.addGage(gage);
        }

        return manager;
    }

    private static DataSource2 readManager(Record record) {
        String managerName = record.getValue("Gage Manager");
        String version = record.getValue("Version");
        String separator = record.getValue("Filepath Separator");

        DataSource2 manager = DataSource2.create();
        manager.setName(managerName);
        manager.setSavedModelVersion(version);
        manager.setSavedFilepathSeparator(separator);

        return manager;
    }

    private static DataEntry readGage(Record record, PathContext options) {
        String gageName = record.getValue("Gage");
        GageType gageType = GageType.fromName(record.getValue("Gage Type"));
        String description = record.getValue("Description");
        String lastModifiedDate = record.getValue("Last Modified Date");
        String lastModifiedTime = record.getValue("Last Modified Time");
        String referenceHeight = record.getValue("Reference Height");
        String referenceHeightUnits = record.getValue("Reference Height Units");
        String latitude = record.getValue("Latitude");
        String longitude = record.getValue("Longitude");
        String latitudeDegrees = record.getValue("Latitude Degrees");
        String longitudeDegrees = record.getValue("Longitude Degrees");
        String elevationUnits = record.getValue("Elevation Units");
        String elevation = record.getValue("Elevation");
        String stationId = record.getValue("Station ID");
        DataSourceFactory dataSource = readDataSource(record, options);
        List<TimeWindow> timeRanges = readTimes(record);

        // distanceOrDefault gives 32.808 when the reference height or its units are missing, while
        // distance leaves the reference height value unset when the elevation or its units are
        // missing. For coordinates, the "Latitude" and "Longitude" keys are parsed as whole
        // numbers and win over the "Degrees" keys.
        GageDefinitionBuilder builder = GageDefinition.builder(gageName, gageType)
                .setDescription(description)
                .setDataSource(dataSource)
                .setElevation(GageDefinition.distanceOrDefault(referenceHeight, referenceHeightUnits))
                .setReferenceHeight(GageDefinition.distance(elevation, elevationUnits))
                .setStationId(stationId)
                .setLatitude(GageDefinition.parseCoordinate(latitude, latitudeDegrees))
                .setLongitude(GageDefinition.parseCoordinate(longitude, longitudeDegrees))
                .setTimeRanges(timeRanges);

        List<SeriesRecord> variants = new ArrayList<>();

        // A variant is built only for DSS-type sources, and only when the record has a Variant
        // key.
        if (dataSource.getType().isDssType()) {
            SeriesRecord variant = readVariant(record, dataSource);
            if (variant != null) {
                variants.add(variant);
            }
        }

        DataEntry gage = DataEntry.fromBuilder(builder);
        gage.addSeries(variants);

        // Units and Data Type are read only here, to shape placeholder series; they are not put on
        // the builder.
        fillSeries(gage, record.getValue("Units"), record.getValue("Data Type"));

        gage.setTimeFromStrings(lastModifiedDate, lastModifiedTime);

        return gage;
    }

    // stores empty placeholder series for a DSS gage that has units and a data type but no stored record yet
    private static void fillSeries(DataEntry gage, String units, String dataType) {
        DataSourceFactory source = gage.getPathname();
        // Nothing is stored for non-DSS sources, or when units or data type is missing or empty.
        if (!source.getType().isDssType() || units == null || units.isEmpty() || dataType == null || dataType.isEmpty()) {
            return;
        }

        DataEntryChangedEvent event = new DataEntryChangedEvent(gage.getName(), source);
        // A non-empty C part in the stored metadata means a record already exists, so it is left
        // alone.
        if (!AbutmentType.INSTANCE.getMetadata(event).getCPart().isEmpty()) {
            return;
        }

        DataEntryCopier copier = DataEntryCopier.create(gage);

        // Builds one container per time window, named with the source pathname and spanning the
        // window at the gage's interval. It has window.valueCount(interval) slots, all holding the
        // missing-value marker that computeTotal tests for.
        for (TimeWindow window : gage.getTimeWindows()) {
            TimeSeriesContainer container = new TimeSeriesContainer();
            container.setFullName(source.getPathname());
            container.setStartTime(window.getStartTime());
            container.setEndTime(window.getEndTime());
            container.setUnits(units);
            container.setType(dataType);
            container.interval = gage.getIntervalMinutes();
            double[] values = new double[window.valueCount(gage.getIntervalMinutes())];
            Arrays.fill(values, -3.402823466385288598117041834845169e+38);
            container.setValues(values);

            copier.storeSeries(container);
        }
    }

    private static DataSourceFactory readDataSource(Record record, PathContext options) {
        String typeText = record.getValue("Data Source Type");
        String fileName = record.getValue("Filename", "DSS File Name", "DSS File");
        String pathname = record.getValue("Pathname", "DSS Pathname");
        EntryType type = EntryType.fromInternalString(typeText);

        // an unspecified type is taken from the file name
        return DataSourceFactory.create(
                type.equals(EntryType.UNSPECIFIED) ? EntryType.fromFilePath(fileName) : type,
                resolvePath(fileName, options),
                pathname);
    }

    private static SeriesRecord readVariant(Record record, DataSourceFactory source) {
        String variantName = record.getValue("Variant");
        if (variantName == null) {
            return null;
        }
        String linkModel = record.getValue("Link To Model");
        String linkLocation = record.getValue("Link Location");
        String linkParameter = record.getValue("Link Parameter");
        String linkDssFileName = record.getValue("Link DSS File Name");

        // The variant is marked linked exactly when "Link To Model" is present; the other link
        // fields pass through even when null.
        return SeriesRecord.create(variantName, source, SeriesValue.builder()
                .setLinked(linkModel != null)
                .setModel(linkModel)
                .setLocation(linkLocation)
                .setParameter(linkParameter)
                .setDssFileName(linkDssFileName));
    }

    // parses start time/end time pairs
    private static List<TimeWindow> readTimes(Record record) {
        List<TimeWindow> list = new ArrayList<>();
        List<String> starts = record.getValues("Start Time");
        List<String> ends = record.getValues("End Time");
        // The i-th Start Time pairs with the i-th End Time. Extra End Times are ignored, and fewer
        // End Times than Start Times makes ends.get throw IndexOutOfBoundsException.
        for (int i = 0; i < starts.size(); i++) {
            list.add(TimeWindow.of(starts.get(i), ends.get(i)));
        }
        return list;
    }

    private static boolean isGageFile(String path) {
        return path != null && path.endsWith(".gage");
    }

    private static String resolvePath(String path, PathContext options) {
        // Checks overrides first, then keeps absolute paths and resolves relative ones against the
        // project directory. For example, "data/rain.dss" with project directory /p becomes
        // /p/data/rain.dss.
        String normalized = FilePaths.normalizeSeparators(path);

        String configured = resolveConfiguredPath(normalized, options);
        if (configured != null) {
            return configured;
        }

        Path resolved = Path.of(normalized);
        if (!resolved.isAbsolute()) {
            return resolveRelative(resolved, options);
        }
        return resolved.toAbsolutePath().toString();
    }

    private static String resolveConfiguredPath(String path, PathContext options) {
        if (options == null) {
            return null;
        }

        // Overrides are keyed by the bare file name, so "data/rain.dss" and "other/rain.dss" both
        // use the override for "rain.dss".
        String fileName = Path.of(path).getFileName().toString();

        String configured = Optional.ofNullable(options.getOverrides())
            .map(overrides -> overrides.getOrDefault(fileName, null))
            .orElse(null);

        if (configured == null) {
            return null;
        }

        // A replacement with no recognised file type gets the dss extension; either way it is
        // joined to the project directory.
        if (EntryType.fromFilePath(configured).equals(EntryType.UNSPECIFIED)) {
            String withExtension = FileUtil.withExtension(configured, "dss");
            return FileUtil.joinPath(options.getProjectDir(), withExtension);
        }

        return FileUtil.joinPath(options.getProjectDir(), configured);
    }

    private static String resolveRelative(Path path, PathContext options) {
        return Path.of(options.getProjectDir())
                .resolve(path)
                .toString();
    }

}
