/*
 * Adapts a DataSource3 to a table row without watching it. Name and type are fixed at
 * construction, and only the path can be edited. The type is a localized gage or grid label
 * depending on which of the source's types is known. isChanged compares the edited path with the
 * source's DSS file name, and save writes it back. dispose has nothing to release.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.data.DataSource3;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A simple wrapper of a {@link DataSource3} for the data source table.
 */
public class SimpleDataSource implements DataSourceEntry {

    private final DataSource3 source;
    /**
     * Final, with no setName: the row label never changes after construction.
     */
    private final String name;

    private final String type;
    private String path;

    private final PropertyChangeSupport changeSupport;

    /**
     * Construct a simple data source wrapper.
     *
     * @param source that holds data.
     */
    public SimpleDataSource(DataSource3 source) {

        this.source = source;

        this.name = source.getName();

        // Gage is checked first, so a source with both a gage type and a grid type is labelled as
        // gage. When both are UNKNOWN, the type is the empty string.
        if (!source.getGageType().equals(GageType.UNKNOWN)) {
            this.type = Messages.getString("DataSourceTypeGage") + " " + source.getGageType();
        } else if (!source.getGridType().equals(DataType.UNKNOWN)) {
            // The grid label uses the DataType's toString, whereas GridDataSource uses a display
            // name.
            this.type = Messages.getString("DataSourceTypeGrid") + " " + source.getGridType();
        } else {
            this.type = "";
        }

        this.path = source.getDssFileName();

        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getType() {
        return type;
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
    public void setPath(String newPath) {
        var old = this.path;
        this.path = newPath;
        // Listeners get "pathToDataSource". No event is sent when the old and new paths are equal
        // and non-null.
        changeSupport.firePropertyChange("pathToDataSource", old, newPath);
    }

    @Override
    public boolean isChanged() {
        // True once the edited path differs from the source's DSS file name. A null edited path
        // throws NullPointerException.
        return !this.path.equals(this.source.getDssFileName());
    }

    @Override
    public void save() {
        // Writes the edited path to the wrapped source as its DSS file name.
        this.source.setDssFileName(this.path);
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
        // nothing to detach
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleDataSource that = (SimpleDataSource) o;
        // Equality and hash follow the name, type and current path, so they change after setPath.
        return name.equals(that.name) &&
                type.equals(that.type) &&
                path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, path);
    }
}
