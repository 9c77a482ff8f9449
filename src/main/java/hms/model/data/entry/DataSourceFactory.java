package hms.model.data.entry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where a data set's values are read from: the kind of source (its EntryType), the file, and
 * within the file the record (a DSS pathname, a variable or a table name). Instances do not
 * change; withFile and withDssPathname give altered copies.
 */
public final class DataSourceFactory {

    private static final Logger logger = Logger.getLogger(DataSourceFactory.class.getName());

    private final EntryType type;
    private final String file;
    private final String pathname;

    private DataSourceFactory(EntryType type, String file, String pathname) {
        this.type = type == null ? EntryType.UNSPECIFIED : type;
        this.file = file == null ? "" : file;
        this.pathname = pathname == null ? "" : pathname;
    }

    public static DataSourceFactory create(EntryType type, String file, String pathname) {
        return new DataSourceFactory(type, file, pathname);
    }

    public static DataSourceFactory of(EntryType type, String file, String pathname) {
        return create(type, file, pathname);
    }

    /**
     * A source whose kind follows from the file's extension.
     */
    public static DataSourceFactory create(String file, String pathname) {
        EntryType type = file == null || file.isEmpty() ? EntryType.UNSPECIFIED : EntryType.fromFilePath(file);
        return new DataSourceFactory(type, file, pathname);
    }

    /**
     * A source not set yet.
     */
    public static DataSourceFactory create() {
        return new DataSourceFactory(EntryType.UNSPECIFIED, "", "");
    }

    /** The data source of a variant. */
    public static DataSourceFactory from(hms.model.data.variant.SeriesRecord variant) {
        return variant.getSource();
    }

    public static DataSourceFactory forPath(String file) {
        return create(file, "");
    }

    /**
     * A source with a kind and a file.
     */
    public static boolean isValid(DataSourceFactory source) {
        return source != null && source.type != EntryType.UNSPECIFIED && !source.file.isEmpty();
    }

    /**
     * The source's file exists.
     */
    public static boolean hasSource(DataSourceFactory source) {
        return source != null && !source.file.isEmpty() && Files.isRegularFile(Path.of(source.file));
    }

    /**
     * The kind of the source agrees with its file's extension.
     */
    public static boolean hasValidType(DataSourceFactory source) {
        if (source == null || source.type == EntryType.UNSPECIFIED) {
            return false;
        }
        EntryType fromFile = EntryType.fromFilePath(source.file);
        return fromFile == source.type || (fromFile.isDssType() && source.type.isDssType());
    }

    /**
     * When the source's file last changed, or Instant.MIN when it cannot be read.
     */
    public static Instant lastModified(DataSourceFactory source) {
        try {
            return Files.getLastModifiedTime(Path.of(source.file)).toInstant();
        } catch (IOException | RuntimeException e) {
            return Instant.MIN;
        }
    }

    public static Instant getLastModifiedTime(DataSourceFactory source) {
        return lastModified(source);
    }

    /**
     * Deletes a data file that the program wrote.
     */
    public static void deleteDataSource(String fileName) {
        try {
            Files.deleteIfExists(Path.of(fileName));
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    public DataSourceFactory withFile(String newFile) {
        return new DataSourceFactory(type, newFile, pathname);
    }

    public DataSourceFactory withDssPathname(String newPathname) {
        return new DataSourceFactory(type, file, newPathname);
    }

    public DataSourceFactory withFilePath(String newFile) { return withFile(newFile); }

    public DataSourceFactory withFileName(String newFile) { return withFile(newFile); }

    public DataSourceFactory withPathname(String newPathname) { return withDssPathname(newPathname); }

    // The file and the record under the names CropGrid uses.
    public String getCode() { return file; }

    public DataSourceFactory withCode(String newFile) { return withFile(newFile); }

    public String getLabel() { return pathname; }

    public DataSourceFactory withLabel(String newPathname) { return withDssPathname(newPathname); }

    public static DataSourceFactory fromRecord(hms.model.data.variant.SeriesRecord variant) { return from(variant); }

    public DataSourceFactory withEntryType(EntryType newType) {
        return new DataSourceFactory(newType, file, pathname);
    }

    public EntryType getEntryType() { return type; }

    public EntryType getSourceType() { return type; }

    public EntryType getType() { return type; }

    public String getFilePath() { return file; }

    public String getFileName() { return file; }

    public String getFilename() { return file; }

    public String getDssFileName() { return file; }

    public String getPath() { return file; }

    public String getSourceFile() { return file; }

    public String getPathname() { return pathname; }

    public String getDssPathname() { return pathname; }

    public String getDssPath() { return pathname; }

    public String getVariable() { return pathname; }

    public String getTableName() { return pathname; }

    public String getSourcePath() { return pathname; }

    public String getFullName() { return pathname; }

    /**
     * The folder that holds the source's file.
     */
    public String getDirectory() {
        Path parent = Path.of(file).toAbsolutePath().getParent();
        return parent == null ? "" : parent.toString();
    }

    /**
     * True when the record holds cumulative values: its pathname's C part ends in "-CUM", as in
     * "/A/B/PRECIP-CUM/D/E/F/".
     */
    public boolean isCumulative() {
        String[] parts = pathname.split("/", -1);
        return parts.length > 3 && parts[3].toUpperCase().endsWith("-CUM");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataSourceFactory)) {
            return false;
        }
        DataSourceFactory other = (DataSourceFactory) o;
        return type == other.type && file.equals(other.file) && pathname.equals(other.pathname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, file, pathname);
    }

    @Override
    public String toString() {
        return pathname.isEmpty() ? file : file + ":" + pathname;
    }
}
