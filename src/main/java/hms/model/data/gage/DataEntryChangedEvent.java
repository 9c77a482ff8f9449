package hms.model.data.gage;

import hms.model.data.entry.DataSourceFactory;

import java.util.Objects;

/**
 * A gage named with the data source it reads; the key under which AbutmentType caches the
 * reader and the metadata of that source. Equal name and source give equal events.
 */
public final class DataEntryChangedEvent {

    private final String name;
    private final DataSourceFactory source;

    public DataEntryChangedEvent(String name, DataSourceFactory source) {
        this.name = name == null ? "" : name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public DataSourceFactory getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataEntryChangedEvent)) {
            return false;
        }
        DataEntryChangedEvent other = (DataEntryChangedEvent) o;
        return name.equals(other.name) && sameSource(source, other.source);
    }

    private static boolean sameSource(DataSourceFactory a, DataSourceFactory b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getType() == b.getType() && a.getFileName().equals(b.getFileName())
                && a.getPathname().equals(b.getPathname());
    }

    @Override
    public int hashCode() {
        return (source == null) ? Objects.hash(name)
                : Objects.hash(name, source.getType(), source.getFileName(), source.getPathname());
    }
}
