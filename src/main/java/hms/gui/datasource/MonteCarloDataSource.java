/*
 * Wraps a MonteCarloAnalysis as one row of the data source table. The constructor copies the
 * analysis name, type and path. It attaches two watchers: one bound to the analysis itself, and
 * one bound to the project's Monte Carlo manager. That second one fires "isInvalid" on this
 * object's change support when a component with this row's name is removed. setPath edits the
 * copy, isChanged compares it with the analysis, save writes it back, and dispose detaches both
 * watchers.
 */
package hms.gui.datasource;

import hms.model.ComputeLink;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.SimulationListenerAdapter;
import hms.model.montecarlo.MonteCarloListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * A data source for monte carlo runs.
 */
public class MonteCarloDataSource implements DataSourceEntry {

    private final MonteCarloAnalysis source;

    /**
     * Package-private because MonteCarloInvalidWatcher compares removed component names against
     * it.
     */
    String name;

    private final String type;
    private String path;

    /**
     * Built with this object and the analysis. The detach call on it is reached through
     * SimulationListenerAdapter.
     */
    private final SimulationListenerAdapter sourceWatcher;
    /**
     * Registered with the Monte Carlo manager of the project returned by
     * ProjectDataRegistry.getProject().
     */
    private final MonteCarloListener monteCarloWatcher;

    /**
     * Package-private so that the watchers can fire events such as "isInvalid" to this row's
     * listeners.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Construct a datasource from a monte carlo run
     *
     * @param source to link itself to
     */
    public MonteCarloDataSource(MonteCarloAnalysis source) {
        this.source = source;

        this.name = source.getName();
        this.type = source.getType().toString();
        this.path = source.getPath();

        /*
         * watches the linked monte carlo analysis.
         */
        sourceWatcher = new MonteCarloCloseableImpl(this, source);

        /*
         * Monte Carlo store listener, invalidates the datasource when its monte carlo run is removed
         */
        monteCarloWatcher = new MonteCarloInvalidWatcher(this, ProjectDataRegistry.getProject().getMonteCarloManager());

        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void dispose() {
        // Detaches both watchers. After this, events from the analysis or the manager no longer
        // reach this row.
        Optional.ofNullable(sourceWatcher).ifPresent(SimulationListenerAdapter::detach);
        Optional.ofNullable(monteCarloWatcher).ifPresent(ComputeLink::detach);
    }


    @Override
    public String getType() {
        // Unlike the gage and grid rows, the type is shown as the analysis type's toString with no
        // localized prefix.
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
        // True once the edited path differs from the analysis path. A null edited path throws
        // NullPointerException.
        return !this.path.equals(this.source.getPath());
    }

    @Override
    public void save() {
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

        MonteCarloDataSource that = (MonteCarloDataSource) o;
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
