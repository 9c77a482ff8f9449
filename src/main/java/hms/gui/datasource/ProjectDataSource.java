/*
 * Wraps a Forecast as one row of the data source table. The simulation variant chosen at
 * construction decides whether the row reads and writes the forecast's own DSS file or the
 * variant's. Name and path are copied once. setPath edits the copy, and isChanged and save both
 * use the object chosen by the standalone flag. A ForecastBasinWatcher watches the forecast, and a
 * ForecastInvalidWatcher fires "isInvalid" when the forecast manager reports a removed name equal
 * to this row's name.
 */
package hms.gui.datasource;

import hms.model.ComputeLink;
import hms.model.data.ProjectDataRegistry;
import hms.model.blend.NoOpRunListener;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastObserver;
import hms.model.project.SimulationVariant;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

public class ProjectDataSource implements DataSourceEntry {

    private final Forecast source;
    final SimulationVariant project;

    /**
     * Fixed at construction: true when the variant string is empty. It selects the forecast or the
     * variant in isChanged and save.
     */
    final boolean standalone;
    /**
     * Package-private because ForecastInvalidWatcher compares removed names against it.
     */
    String name;

    private final String type;
    private String path;

    private final NoOpRunListener closeable;
    private final ForecastObserver forecastWatcher;

    final PropertyChangeSupport changeSupport;

    public ProjectDataSource(Forecast source, SimulationVariant project) {

        this.source = source;
        this.project = project;

        // With an empty variant, the row shows the forecast's name and DSS file. Otherwise the
        // variant is appended in parentheses and the variant's DSS file is used. For example, a
        // forecast "Spring" with variant "B" becomes "Spring(B)".
        if (project.getSimulationVariant().isEmpty()) {
            this.standalone = true;
            this.name = source.getName();
            this.path = source.getDssFileName();
        } else {
            this.standalone = false;
            // ForecastInvalidWatcher compares removed names with this full name, including any
            // variant suffix.
            this.name = source.getName() + "(" + project.getSimulationVariant() + ")";
            this.path = project.getDssFileName();
        }

        this.type = source.getType().toString();

        /*
         * watches the linked forecast.
         */
        closeable = new ForecastBasinWatcher(this, source);

        /*
         * Forecasts listener, invalidates the datasource when its forecast is removed
         */
        forecastWatcher = new ForecastInvalidWatcher(this, ProjectDataRegistry.getProject().getForecastManager());

        // Package-private so that the watchers in this package can fire events to this row's
        // listeners.
        changeSupport = new PropertyChangeSupport(this);

    }

    @Override
    public void dispose() {
        // Detaches the forecast watcher and the manager watcher, so neither calls back into this
        // row.
        Optional.ofNullable(closeable).ifPresent(NoOpRunListener::detach);
        Optional.ofNullable(forecastWatcher).ifPresent(ComputeLink::detach);
    }

    @Override
    public String getType() {
        return this.type;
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
        // The same standalone branch as the constructor, so the comparison is made against the
        // file the path was first read from. A null edited path throws NullPointerException.
        if (this.standalone) {
            return !this.path.equals(this.source.getDssFileName());
        }
        return !this.path.equals(this.project.getDssFileName());
    }

    @Override
    public void save() {
        // Writes back to the same object the path was read from: the forecast when standalone, the
        // variant otherwise.
        if (this.standalone) {
            this.source.setDssFileName(this.path);
        } else {
            this.project.setDssFileName(this.path);
        }
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProjectDataSource that = (ProjectDataSource) o;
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
