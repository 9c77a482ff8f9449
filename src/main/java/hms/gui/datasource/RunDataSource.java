/*
 * Wraps a RunProject as one row of the data source table. The constructor copies the run's name,
 * type and DSS file name. It attaches a ProjectWatcherImpl to the run and a RunInvalidWatcher to
 * the project's run manager, which fires "isInvalid" when a run with this row's name is deleted.
 * setPath edits the copy, isChanged compares it with the run's DSS file, save writes it back, and
 * dispose detaches both watchers.
 */
package hms.gui.datasource;

import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunListener;
import hms.model.project.RunObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

public class RunDataSource implements DataSourceEntry {

    private final hms.model.project.RunProject source;

    /**
     * Package-private because RunInvalidWatcher compares deleted run names against it.
     */
    String name;

    private final String type;
    private String path;

    /**
     * Built with this object and the run, and detached in dispose.
     */
    private final RunListener projectWatcher;
    /**
     * Registered with the run manager of the project returned by ProjectDataRegistry.getProject().
     */
    private final RunObserver runWatcher;

    /**
     * Package-private so that RunInvalidWatcher can fire "isInvalid" to this row's listeners.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from a run
     *
     * @param source to link itself to
     */
    public RunDataSource(hms.model.project.RunProject source) {
        this.source = source;

        this.name = source.getName();
        this.type = source.getType().toString();
        this.path = source.getDssFileName();

        /*
         * watches the linked run.
         */
        this.projectWatcher = new ProjectWatcherImpl(this, source);

        /*
         * Run manager listener, invalidates the datasource when its run is removed
         */
        this.runWatcher = new RunInvalidWatcher(this, ProjectDataRegistry.getProject().getRunManager());

        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void dispose() {
        // Detaches both watchers. Otherwise they keep calling into this row after it leaves the
        // table.
        Optional.ofNullable(projectWatcher).ifPresent(RunListener::detach);
        Optional.ofNullable(runWatcher).ifPresent(RunObserver::detach);
    }

    @Override
    public String getType() {
        // The type's toString is shown as it is, with no localized prefix.
        return this.type;
    }

    void setName(String name) {
        var old = this.name;
        // firePropertyChange sends nothing when the old and new names are equal and non-null.
        // RunInvalidWatcher then matches against the new name.
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public void setPath(String path) {
        var old = this.path;
        this.path = path;
        changeSupport.firePropertyChange("pathToDataSource", old, path);
    }

    @Override
    public boolean isChanged() {
        // True once the edited path differs from the run's DSS file name. A null edited path
        // throws NullPointerException.
        return !this.path.equals(this.source.getDssFileName());
    }

    @Override
    public void save() {
        // Writes the edited path to the run as its DSS file name.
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RunDataSource that = (RunDataSource) o;
        // Equality and hash follow the current name, type and path, so both change after setPath
        // or setName.
        return name.equals(that.name) &&
                type.equals(that.type) &&
                path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, path);
    }
}
