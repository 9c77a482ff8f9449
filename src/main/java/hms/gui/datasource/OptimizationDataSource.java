/*
 * Wraps an optimization TrialProject as one row of the data source table. The constructor copies
 * the trial's name, type and path. It attaches an OptimizationProjectWatcher to the trial and an
 * OptimizationInvalidWatcher to the project's optimization manager. That second watcher fires
 * "isInvalid" on this row's change support when its setName is called with this row's name.
 * setPath edits the copy, isChanged compares it with the trial, save writes it back, and dispose
 * detaches both watchers.
 */
package hms.gui.datasource;

import hms.model.ComputeLink;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationProjectAdapter;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * A data source for optimization trials.
 */
public class OptimizationDataSource implements DataSourceEntry {

    private final TrialProject source;

    /**
     * Package-private because OptimizationInvalidWatcher compares incoming names against it.
     */
    String name;

    private final String type;
    private String path;

    /**
     * Built with this object and the trial. It is detached through ComputeListener.detach.
     */
    private final OptimizationProjectAdapter sourceWatcher;
    /**
     * Registered with the optimization manager of the project returned by
     * ProjectDataRegistry.getProject().
     */
    private final OptimizerAdapter optimizationWatcher;

    /**
     * Package-private so that the watchers can send "isInvalid" and other events to this row's
     * listeners.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from an optimization trial
     *
     * @param source to link itself to
     */
    public OptimizationDataSource(TrialProject source) {
        this.source = source;

        this.name = source.getName();
        this.type = source.getType().toString();
        this.path = source.getPath();

        /*
         * watches the linked optimization trial.
         */
        sourceWatcher = new OptimizationProjectWatcher(this, source);

        /*
         * Optimization manager listener, invalidates the datasource when its trial is removed
         */
        optimizationWatcher = new OptimizationInvalidWatcher(this, ProjectDataRegistry.getProject().getOptimizationManager());

        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void dispose() {
        // Both watchers are detached. Without this, each stays registered with the trial and the
        // manager.
        Optional.ofNullable(sourceWatcher).ifPresent(ComputeListener::detach);
        Optional.ofNullable(optimizationWatcher).ifPresent(ComputeLink::detach);
    }


    @Override
    public String getType() {
        // The type's toString is shown as it is, with no localized prefix.
        return this.type;
    }

    void setName(String name) {
        var old = this.name;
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
        // True once the edited path differs from the trial's path. A null edited path throws
        // NullPointerException.
        return !this.path.equals(this.source.getPath());
    }

    @Override
    public void save() {
        // Writes the edited path into the trial. After that, isChanged compares against whatever
        // the trial then returns from getPath.
        this.source.setPath(this.path);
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

        OptimizationDataSource that = (OptimizationDataSource) o;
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
