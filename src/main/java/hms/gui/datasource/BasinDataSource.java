/*
 * Wraps one subbasin as an editable data-source entry whose type is always the file-specified
 * discretization display name. The constructor copies the subbasin name, its basin's name and its
 * current data-source path, and registers two listeners tied to the subbasin and its basin.
 * setPath changes only the local copy and notifies property listeners. isChanged compares that
 * copy with the subbasin's current path, and save writes it back as a new file discretization.
 * dispose calls onUpdate on the data-source listener and detach on the basin listener.
 */
package hms.gui.datasource;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.FileDiscretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

public class BasinDataSource implements DataSourceEntry {
    private final Subbasin subbasin;
    /**
     * Package-visible and not final: setName replaces it, and it takes part in equals and
     * hashCode.
     */
    String name;
    private final String basinName;
    private final String fileType;
    /**
     * Package-visible so BasinDataSourceListener can overwrite it directly when the subbasin's
     * discretization changes; that write fires no property event.
     */
    String pathToDataSource;
    private final BasinListenerAdapter2 dataSourceListener;
    private final BasinListenerAdapter3 basinListener;
    /**
     * Package-visible so BasinDataSourceListener can fire the "isInvalid" event through it.
     */
    final PropertyChangeSupport changeSupport;

    public BasinDataSource(Subbasin subbasin) {
        this.subbasin = subbasin;
        this.name = subbasin.getName();
        this.basinName = subbasin.getModel().name();
        this.fileType = DiscretizationType.FILE_SPECIFIED.getDisplayName();
        this.pathToDataSource = subbasin.getDataSource().getPath();
        this.dataSourceListener = new BasinDataSourceListener(this, subbasin);
        this.basinListener = new ErosionBasinListener(this, subbasin.getModel());
        this.changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getType() {
        return fileType;
    }

    @SuppressWarnings("unused")
    private void setName(final String newName) {
        String oldName = this.name;
        this.name = newName;
        changeSupport.firePropertyChange("name", oldName, newName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return pathToDataSource;
    }

    @Override
    public void setPath(final String path) {
        // PropertyChangeSupport skips the event when old and new paths are equal and non-null, so
        // setting the current path again notifies no one.
        String oldPath = pathToDataSource;
        this.pathToDataSource = path;
        changeSupport.firePropertyChange("pathToDataSource", oldPath, path);
    }

    @Override
    public boolean isChanged() {
        // True once setPath holds a path that differs from the subbasin's, for example a local "b"
        // against a stored "a". Throws NullPointerException if the local path is null.
        return !this.pathToDataSource.equals(subbasin.getDataSource().getPath());
    }

    @Override
    public void save() {
        // Builds a fresh file discretization from the local path alone; afterwards isChanged
        // returns false as long as the subbasin reports that path back.
        final FileDiscretization fileDiscretization = FileDiscretization.builder()
                .path(pathToDataSource)
                .build();
        subbasin.setDataSource(fileDiscretization);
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
        Optional.ofNullable(dataSourceListener).ifPresent(ComponentEventAdapter::onUpdate);
        Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::detach);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BasinDataSource that = (BasinDataSource) o;

        // Equality and the hash use the current name and path, so setPath changes both.
        return name.equals(that.name) &&
                basinName.equals(that.basinName) &&
                fileType.equals(that.fileType) &&
                pathToDataSource.equals(that.pathToDataSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, basinName, fileType, pathToDataSource);
    }
}
