/*
 * Wraps a PairedData node as one row of the data source table. The row's name is the node's
 * pattern name, and its path is the node's description. setPath edits that copy, isChanged
 * compares it with the current description, and save hands the path to loadData. A
 * PairedDataWatcher attached at construction stays attached until dispose.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * A data source for paired data nodes.
 */
public class PairedDataSource implements DataSourceEntry {

    private final PairedData source;
    private String name;

    private final String type;
    private String path;

    private final PairedDataView sourceWatcher;
    private final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from a paired data node
     *
     * @param source to link itself to
     */
    public PairedDataSource(PairedData source) {
        this.source = source;

        // The pattern name, not a plain name, is used as the row label.
        this.name = source.getPatternName();
        this.type = source.getType().toString();
        // The description serves as the path, and isChanged compares against it.
        path = source.getDescription();

        // The cast requires that the source also be a TimestampTracker. Otherwise construction
        // throws ClassCastException.
        sourceWatcher = new PairedDataWatcher(this, (TimestampTracker) source);
        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getType() {
        // The text shown is the localized paired prefix, a space, and the type's toString.
        return Messages.getString("DataSourceTypePaired") + " " + type;
    }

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
        changeSupport.firePropertyChange("pathToDataSource", old, path);
    }

    @Override
    public boolean isChanged() {
        // True once the edited path differs from the node's description. A null edited path throws
        // NullPointerException.
        return !this.path.equals(this.source.getDescription());
    }

    @Override
    public void save() {
        // Saving loads data from the edited path with both flags false, rather than calling a
        // setter.
        source.loadData(this.path, false, false);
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
        Optional.ofNullable(sourceWatcher).ifPresent(PairedDataView::detach);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PairedDataSource that = (PairedDataSource) o;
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
