/*
 * Wraps a gage DataEntry as one row of the data source table. The constructor copies the name,
 * gage type and path out of the entry. setName and setPath change only these copies and report the
 * change to listeners. isChanged compares the edited path with the entry's current path, and save
 * writes the edited path back into the entry. A GageEntryWatcher built for the entry stays
 * attached until dispose.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.data.TimestampListener;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;
import hms.model.data.entry.DataSourceFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * A data source for time series gage data.
 */
public class GageDataSource implements DataSourceEntry {

    private final DataEntry source;
    private String name;

    private final String type;
    private String path;
    
    /**
     * Built in the constructor with this object and its entry, and detached in dispose.
     */
    private final DataEntryListener sourceWatcher;
    private final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from a gage node
     *
     * @param source to link itself to
     */
    public GageDataSource(DataEntry source) {

        this.source = source;
        this.name = this.source.getName();
        this.type = this.source.getGageType().getDisplayName();

        this.path = this.source.getPathname().getPath();
        this.sourceWatcher = new GageEntryWatcher(this, this.source);
        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getType() {
        // The text shown in the table is the localized gage prefix, a space, and the display name
        // captured at construction.
        return Messages.getString("DataSourceTypeGage") + " " + type;
    }

    /**
     * Package-private so that code in this package can rename the row. firePropertyChange sends
     * nothing when the old and new names are equal and non-null.
     */
    void setName(String name) {
        var old = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        var old = this.path;
        this.path = path;
        // Listeners get the event under the property name "pathToDataSource", carrying the old and
        // new path.
        changeSupport.firePropertyChange("pathToDataSource", old, path);
    }

    @Override
    public boolean isChanged() {
        // True once the edited path differs from the entry's path. A null edited path throws
        // NullPointerException here.
        return !this.path.equals(this.source.getPathname().getPath());
    }

    @Override
    public void save() {
        // The DataSourceFactory is read before the directory is set, and its DSS pathname becomes
        // the relative part.
        DataSourceFactory pathname = source.getPathname();
        source.setDirectoryPath(this.path);
        source.setRelativePath(pathname.getDssPathname());
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(sourceWatcher).ifPresent(TimestampListener::detach);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GageDataSource that = (GageDataSource) o;
        // Equality and hash follow the current name, type and path, so both change after setName
        // or setPath.
        return name.equals(that.name) &&
                type.equals(that.type) &&
                path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, path);
    }
}
