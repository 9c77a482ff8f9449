/*
 * Table row for one depth-area analysis: it copies the analysis name, type and DSS file name, lets
 * the path be edited locally, reports a change while the path differs from the analysis's stored
 * file name, and writes it back on save. A DepthAreaNameListener fires "isInvalid" on this item
 * when an analysis with its name is removed, and the table model answers by dropping the row.
 */
package hms.gui.datasource;

import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaListener;
import hms.model.analysis.DepthAreaSettings;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * Data source table entry for a depth-area analysis.
 */
public class DataSourceItem implements DataSourceEntry {

  private final DepthAreaAnalysis source;
  /**
   * Package-visible so DepthAreaNameListener can compare removed analysis names with it.
   */
  String name;
  private final String type;
  private String path;
  private final DepthAreaSettings pathListener;
  private final DepthAreaListener depthAreaListener;
  /**
   * Package-visible so DepthAreaNameListener can fire "isInvalid" with this item as the event
   * source.
   */
  final PropertyChangeSupport changeSupport;

  public DataSourceItem(DepthAreaAnalysis source) {
    this.source = source;
    this.name = source.getName();
    this.type = source.getType().toString();
    this.path = source.getDssFileName();

    pathListener = new PathSettingsListener(this, source);
    depthAreaListener = new DepthAreaNameListener(this,
        ProjectDataRegistry.getProject().getDepthAreaAnalysisManager());
    changeSupport = new PropertyChangeSupport(this);
  }

  @Override
  public void dispose() {
    // Detaches both listeners so the analysis and its manager stop calling back into a discarded
    // row.
    Optional.ofNullable(pathListener).ifPresent(ComputeListener::detach);
    Optional.ofNullable(depthAreaListener).ifPresent(DepthAreaListener::detach);
  }

  @Override
  public String getType() {
    return type;
  }

  private void setName(String name) {
    String oldName = this.name;
    this.name = name;
    changeSupport.firePropertyChange("name", oldName, name);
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
    String oldPath = this.path;
    this.path = path;
    // As with any PropertyChangeSupport, no event fires when old and new paths are equal.
    changeSupport.firePropertyChange("pathToDataSource", oldPath, path);
  }

  @Override
  public boolean isChanged() {
    // Example: the analysis stores "a.dss" and the path is edited to "b.dss", so this is true
    // until save runs.
    return !path.equals(source.getDssFileName());
  }

  @Override
  public void save() {
    source.setDssFileName(path);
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
    DataSourceItem that = (DataSourceItem) o;
    // Equality by name, type and path is what DataSourceTableModel.setEntries uses to decide which
    // rows to keep; since name and path change, so does the hash.
    return name.equals(that.name) &&
        type.equals(that.type) &&
        path.equals(that.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, type, path);
  }
}
