/*
 * Three-column table model (name, type, path) over a flat list of entries gathered from grids,
 * paired tables, gages, lookup variants, runs, forecast computes, optimizations, depth-area and
 * Monte Carlo analyses, and file-specified subbasins. The path column is served as a
 * FileChooserCellEditor built per call, and setValueAt copies its trimmed text into the entry.
 * Filters prune the list through setEntries, reload rebuilds it, and each loaded row reports to
 * propertyChange, where "isInvalid" removes it. Manager adapters append rows for items added
 * later, and refresh detaches every listener and empties the list.
 */
package hms.gui.datasource;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.table.editor.CachedData;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.analysis.DepthAreaListener;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.blend.ForecastObserver;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.optimization.OptimizerAdapter;
import hms.model.project.ElementType;
import hms.model.project.RunObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class DataSourceTableModel extends AbstractTableModel
    implements Disposable2, CachedData, PropertyChangeListener {

  private final Project project;
  /**
   * Package-visible because the manager and basin adapters append to it directly; getRows and
   * getEntries return this same live list.
   */
  final List<DataSourceEntry> rows;
  private final String[] columnNames;
  private final Class<?>[] columnClasses;
  private final PropertyChangeSupport changeSupport;
  /**
   * One BasinAdapter per basin proxy, rebuilt on every loadRows.
   */
  private final List<BasinListenerAdapter3> basinWrappers;
  private final RunObserver projectListener;
  private final ForecastObserver forecastListener;
  private final OptimizerAdapter optimizationListener;
  private final DepthAreaListener depthAreaListener;
  private final MonteCarloListener monteCarloListener;

  DataSourceTableModel(Project project) {
    this.project = project;
    rows = new ArrayList<>();
    changeSupport = new PropertyChangeSupport(this);

    columnNames = new String[]{Messages.getText("DataSourceName"), Messages.getText(
        "DataSourceType"), Messages.getText("DataSourcePath")};
    // The path column reports FileChooserCellEditor as its class, matching the editor objects
    // getValueAt returns for it.
    columnClasses = new Class<?>[]{String.class, String.class, FileChooserCellEditor.class};

    basinWrappers = new ArrayList<>();

    projectListener = new RunManagerAdapter(this,
        ProjectDataRegistry.getProject().getRunManager());

    forecastListener = new ForecastManagerAdapter(this,
        ProjectDataRegistry.getProject().getForecastManager());

    optimizationListener = new OptimizationManagerAdapter(this,
        ProjectDataRegistry.getProject().getOptimizationManager());

    depthAreaListener = new DepthAreaManagerAdapter(this,
        ProjectDataRegistry.getProject().getDepthAreaAnalysisManager());

    monteCarloListener = new MonteCarloManagerAdapter(this,
        ProjectDataRegistry.getProject().getMonteCarloManager());
    loadRows();
  }

  @Override
  public void refresh() {
    // A teardown: the manager adapters are final and built only in the constructor, so after
    // refresh a reload re-attaches basin wrappers but not them.
    basinWrappers.forEach(wrapper -> Optional.ofNullable(wrapper)
        .ifPresent(BasinListenerAdapter3::detach));
    Optional.ofNullable(projectListener).ifPresent(RunObserver::detach);
    Optional.ofNullable(forecastListener).ifPresent(ComputeLink::detach);
    Optional.ofNullable(optimizationListener).ifPresent(ComputeLink::detach);
    Optional.ofNullable(depthAreaListener).ifPresent(DepthAreaListener::detach);
    Optional.ofNullable(monteCarloListener).ifPresent(ComputeLink::detach);
    clearRows();
  }

  private void loadRows() {
    // Clearing rows and detaching old basin wrappers first keeps a reload from duplicating rows or
    // leaving earlier basin listeners attached; rows then follow a fixed order, grids first and
    // subbasins last, and each forecast alternative gives one row per compute.
    clearRows();
    basinWrappers.forEach(BasinListenerAdapter3::detach);
    basinWrappers.clear();
    // load grids
    ProjectDataRegistry.getGridData().getGrids().forEach(grid ->
        rows.add(new GridDataSource(grid)));

    // load tables
    ProjectDataRegistry.getPairedDataContainer().getTables().forEach(paired ->
        rows.add(new PairedDataSource(paired)));

    // load gages
    ProjectDataRegistry.getGageData().getGages().forEach(gage ->
        rows.add(new GageDataSource(gage)));

    // load lookup entries that have a path
    ProjectDataRegistry.getElementLookup().getVariants().forEach(set ->
        set.getDataSources().forEach(loss -> {
          // Lookup entries with an empty DSS file name get no row.
          if (!loss.getDssFileName().isEmpty()) {
            rows.add(new SimpleDataSource(loss));
          }
        }));

    //load standalone runs
    project.getRunManager().getRuns().forEach(run -> rows.add(new RunDataSource(run)));

    //load alternatives
    project.getForecastManager().getAlternatives().forEach(alternative ->
        alternative.getComputes()
            .forEach(compute -> rows.add(new ProjectDataSource(alternative, compute))));

    //load optimization parameters
    project.getOptimizationManager().getOptimizations().forEach(analysis ->
        rows.add(new OptimizationDataSource(analysis)));

    // load Depth-Area analyses
    project.getDepthAreaAnalysisManager().getAnalyses().forEach(analysis ->
        rows.add(new DataSourceItem(analysis)));

    // load Monte Carlo analyses
    project.getMonteCarloManager().getComponents().forEach(analysis ->
        rows.add(new MonteCarloDataSource(analysis))
    );

    project.getBasinProxyList().forEach(proxy -> {
      BasinModel2 basinModel = proxy.getBasinModel();
      // The wrapper is attached before the proxy is released and stays attached, so subbasins
      // added later still add rows.
      BasinListenerAdapter3 wrapper = new BasinAdapter(this, basinModel);
      basinWrappers.add(wrapper);
      try {
        List<Subbasin> subbasins = basinModel
            .getElementsOfType(ElementType.SUBBASIN).stream().map(o -> (Subbasin) o)
            .collect(Collectors.toList());
        subbasins.forEach(sb -> {
          if (sb.getDataSource().getType().equals(DiscretizationType.FILE_SPECIFIED)) {
            rows.add(new BasinDataSource(sb));
          }
        });
      } finally {
        // Released in finally so each proxy is let go even if reading its subbasins throws.
        proxy.release();
      }
    });

    // Hooks the model to every loaded row so "isInvalid" and path events reach propertyChange.
    rows.forEach(row -> row.addChangeListener(this));
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnClasses[column];
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    DataSourceEntry entry = rows.get(row);
    // Only the path column is written; the value is the editor returned by getCellEditorValue, and
    // its trimmed field text becomes the entry's path.
    if (2 == col) {
      entry.setPath(((FileChooserCellEditor) value).toString());
    }
  }

  @Override
  public Object getValueAt(int row, int column) {
    DataSourceEntry entry = rows.get(row);
    if (0 == column) {
      return entry.getName();
    } else if (1 == column) {
      return entry.getType();
    } else if (2 == column) {
      // A new editor per call, bound to this row's entry; the four extensions restrict its file
      // chooser.
      FileChooserCellEditor editor = new FileChooserCellEditor(entry);
      editor.setFileExtensions(new String[]{"dss", "tif", "tiff", "asc"});
      return editor;
    }
    // Any column index outside 0 to 2 yields null.
    return null;
  }

  /**
   * @param row - table model row index.
   * @param col - table model column index
   * @return for the path column, whether the entry's path has been changed; false for the name
   *     and type columns.
   */
  public boolean isCellModified(int row, int col) {
    DataSourceEntry entry = rows.get(row);
    if (0 == col) {
      return false;
    } else if (1 == col) {
      return false;
    } else if (2 == col) {
      return entry.isChanged();
    }
    // Column indices outside 0 to 2 report true.
    return true;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return (column == 2);
  }

  List<DataSourceEntry> getRows() {
    return rows;
  }

  void applyFilter(DataSourceFilter filter) {
    // The filter works on this model first; listeners then receive a "filter" event with its label
    // as the new value.
    filter.apply(this);
    changeSupport.firePropertyChange("filter", null, filter.getLabel());
  }

  List<DataSourceEntry> getEntries() {
    return rows;
  }

  /**
   * Keeps only the given entries, in their current order; the others are removed as by removeRow.
   * The filters pass what they keep through here.
   */
  void setEntries(Collection<DataSourceEntry> entries) {
    // Membership uses the entries' equals, and entries not already in rows are never added.
    // Example: rows A, B, C with entries {A, C} removes B, leaving A, C.
    removeRows(rows.stream().filter(row -> !entries.contains(row)).collect(Collectors.toList()));
    fireTableDataChanged();
  }

  void addFilter(DataSourceFilter filter) {
    applyFilter(filter);
  }

  /** Reloads all rows, which drops any filter. */
  void clearFilters() {
    reload();
  }

  /** Writes the edited paths back to their sources. */
  void saveEntries() {
    saveRows();
  }

  void removeRow(DataSourceEntry entry) {
    // Callers fire the table event themselves; this method only disposes, unhooks and drops the
    // entry.
    entry.dispose();
    entry.removeChangeListener(this);
    rows.remove(entry);
  }

  void removeRows(Collection<DataSourceEntry> rows) {
    // The parameter shadows the rows field; passing the field itself would change the list while
    // iterating it, so callers pass a separate collection as setEntries does.
    for (DataSourceEntry row : rows) {
      removeRow(row);
    }
  }

  private void clearRows() {
    // Each row is unhooked and disposed before the list is emptied, so no discarded row keeps its
    // listeners.
    rows.forEach(e -> {
      e.removeChangeListener(this);
      e.dispose();
    });
    rows.clear();
  }

  void reload() {
    loadRows();
    fireTableDataChanged();
    // After a reload no filter is active, so listeners get the no-filter label.
    changeSupport.firePropertyChange("filter", null, Messages.getText("DataSourceNoFilter"));
  }

  /**
   * Iterating a copy keeps the loop intact if a row leaves the list while saving, for instance
   * through an "isInvalid" event reaching propertyChange.
   */
  void saveRows() {
    // Writes each entry's path back to its source, one entry at a time, on the calling thread.
    new ArrayList<>(rows).forEach(DataSourceEntry::save);
    fireTableDataChanged();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    String property = evt.getPropertyName();
    // Any property change refreshes the whole table; only "isInvalid" also removes the entry that
    // fired it, which must be the event source.
    if (property.equals("isInvalid")) {
      removeRow((DataSourceEntry) evt.getSource());
    }
    fireTableDataChanged();
  }

  public void addChangeListener(PropertyChangeListener listener) {
    // Listeners added here receive the "filter" events from applyFilter and reload.
    changeSupport.addPropertyChangeListener(listener);
  }
}
