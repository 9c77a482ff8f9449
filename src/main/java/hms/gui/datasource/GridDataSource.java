/*
 * Wraps a CropGrid as one row of the data source table. It keeps its own copies of the name, grid
 * type and source-file path, which setName and setPath edit and report to listeners. isChanged
 * compares the edited path with the grid's current source file, and save passes the path to the
 * grid. An ExplorerNode watcher is attached during construction and detached by dispose.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.model.data.grid.CropGrid;
import hms.model.data.TimestampListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A data source for grid based data.
 */
public class GridDataSource implements DataSourceEntry {

    private final CropGrid source;
    private String name;

    private final String type;
    private String path;

    /**
     * Created through createWatcher in the constructor, and detached in dispose when it is
     * non-null.
     */
    private final TimestampListener gridWatcher;
    private final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from a grid/crop node
     *
     * @param source to link itself to
     */
    public GridDataSource(CropGrid source) {

        this.name = source.getName();
        this.type = source.getGridType().getDisplayName();

        this.source = source;
        this.path = source.getSourceFile().getPath();
        this.gridWatcher = createWatcher(this.source);

        changeSupport = new PropertyChangeSupport(this);
    }

    private TimestampListener createWatcher(CropGrid source) {
        // Builds the watcher as an ExplorerNode bound to this object and the grid.
        return new ExplorerNode(this, source);
    }

    @Override
    public String getType() {
        return Messages.getString("DataSourceTypeGrid") + " " + this.type;
    }

    void setName(String name) {
        // Objects.equals lets a null name be compared without error. When the name is unchanged,
        // including when both are null, no event is sent.
        if (Objects.equals(name, this.name)) {
            return;
        }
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
        // Same early return as setName. For example, setting "a.tif" twice sends only one
        // "pathToDataSource" event.
        if (Objects.equals(path, this.path)) {
            return;
        }
        var old = this.path;
        this.path = path;
        changeSupport.firePropertyChange("pathToDataSource", old, path);
    }

    @Override
    public boolean isChanged() {
        // String.valueOf maps null to "null" on either side. Two null paths therefore count as
        // unchanged, and a null path against a set one counts as changed, without an exception.
        return !String.valueOf(this.path).equals(String.valueOf(this.source.getSourceFile().getPath()));
    }

    @Override
    public void save() {
        // Writes only the path. The name and type copies are not pushed back to the grid.
        source.setPath(this.path);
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
        if (this.gridWatcher != null) {
            this.gridWatcher.detach();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GridDataSource that = (GridDataSource) o;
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
