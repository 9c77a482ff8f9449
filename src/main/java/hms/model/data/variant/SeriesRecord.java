package hms.model.data.variant;

import hms.model.data.entry.DataSourceFactory;

import java.util.Objects;

/**
 * One named variant of a gage's or grid's data: where its values are read from (a file and a
 * pathname in it) and its link to another model's results. Instances do not change; the with
 * methods give altered copies.
 */
public final class SeriesRecord {

    private final String name;
    private final DataSourceFactory source;
    private final SeriesValue value;

    private SeriesRecord(String name, DataSourceFactory source, SeriesValue value) {
        this.name = name == null ? "" : name;
        this.source = source == null ? DataSourceFactory.create() : source;
        this.value = value == null ? SeriesValue.create() : value;
    }

    /** A variant reading the pathname from the file, not linked. */
    public static SeriesRecord create(String name, String file, String pathname) {
        return new SeriesRecord(name, DataSourceFactory.create(file, pathname), SeriesValue.create());
    }

    public static SeriesRecord create(String name, DataSourceFactory source, SeriesValue value) {
        return new SeriesRecord(name, source, value);
    }

    /** A copy reading from another file, of the kind the file's extension gives. */
    public SeriesRecord withLabel(String file) {
        return new SeriesRecord(name, DataSourceFactory.create(file, source.getPathname()), value);
    }

    /** A copy reading another pathname. */
    public SeriesRecord withNote(String pathname) {
        return new SeriesRecord(name, source.withDssPathname(pathname), value);
    }

    public SeriesRecord withFunction(SeriesValue newValue) {
        return new SeriesRecord(name, source, newValue);
    }

    public String getName() { return name; }
    public String getId() { return name; }
    public String getKey() { return name; }

    public DataSourceFactory getSource() { return source; }

    public String getFileName() { return source.getFileName(); }
    public String getPathname() { return source.getPathname(); }

    public SeriesValue getValue() { return value; }
    public SeriesValue getLink() { return value; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SeriesRecord)) {
            return false;
        }
        SeriesRecord other = (SeriesRecord) o;
        return name.equals(other.name) && source.getFileName().equals(other.source.getFileName())
                && source.getPathname().equals(other.source.getPathname()) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, source.getFileName(), source.getPathname(), value);
    }
}
