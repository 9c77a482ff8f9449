package hms.gui.basin.table;

import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.DeficitParameter;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.GridType;
import hms.db.ParameterSet;
import app.grid.GridCell;
import hms.basin.sqlite.CellComparator;
import hms.gui.basin2.ElementView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class GriddedDeficitConstantTableModel extends AbstractGriddedTable {

  /**
   * One watcher for each gridded subbasin added; cleared in detachItems.
   */
  private final List<DeficitStateListener> gridWatchers = new ArrayList<>();

  GriddedDeficitConstantTableModel(ComputationBuilder context) {
    super(context);
  }

  @Override
  public void reload() {
    // Unit system 1 selects the USC titles and any other value the metric ones; the view uses the
    // same test to find columns by these titles.
    if (this.basinManager.getUnitSystem() == 1) {
      this.columnNames = new String[]{
          ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
          GriddedDeficitConstantView.INITIAL_USC,
          GriddedDeficitConstantView.MAXIMUM_USC,
          GriddedDeficitConstantView.CONSTANT_USC,
          GriddedDeficitConstantView.IMPERVIOUS};
    } else {
      this.columnNames = new String[]{
          ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
          GriddedDeficitConstantView.INITIAL_METRIC,
          GriddedDeficitConstantView.MAXIMUM_METRIC,
          GriddedDeficitConstantView.CONSTANT_METRIC,
          GriddedDeficitConstantView.IMPERVIOUS};
    }
    this.columnClasses = new Class[this.columnNames.length];
    Arrays.fill(this.columnClasses, String.class);

    // Rows are rebuilt from scratch; the LinkedHashSet drops repeated subbasins while keeping the
    // manager's order.
    this.items.clear();
    Set<Subbasin> concurrentBasins = new LinkedHashSet<>(this.basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList());
    for (Subbasin basin : concurrentBasins) {
      this.addBasin(basin);
    }
  }

  @Override
  void onElementChanged(BasinElement2 element) {
    addBasin((Subbasin) element);
  }

  private void addBasin(Subbasin basin) {
    // Sort mode 2 reads the live loss method and any other mode the loss rate; updateItemRows
    // makes the same choice, so values go back to the method the rows were built from.
    HydrologyEvent method = sortMode == 2 ? basin.getLiveLossMethod()
        : basin.getLossRate();
    if (method instanceof GriddedDeficitConstant gridBasin) {
      List<GridCell> cells = basin.getCells();
      // Sorts the list returned by getCells in place.
      cells.sort(new CellComparator());

      ParameterSet[] states = gridBasin.getStateGrids();
      // State sets are indexed by their key, so each cell is matched to its own set by cell id.
      Map<BasinInfo, ParameterSet> stateMap = new HashMap<>();
      for (ParameterSet state : states) {
        stateMap.put(state.getKey(), state);
      }
      for (GridCell cell : cells) {
        ElementView element = ElementView
            .createGriddedLossView(method, cell, stateMap.get(cell.getCell()));
        // The model listens to each row, so changes fired by the row's setters reach the table.
        element.addPropertyChangeListener(this);
        this.items.add(element);
      }

      bindGridStates(gridBasin);
      addGridWatcher(gridBasin);
    }
    // A listener is added for every subbasin, whether or not its method is gridded.
    this.addListener(basin);
  }

  @Override
  void detachItems() {
    // This class's watchers are released first, then the base class detaches the basin and grid
    // watchers.
    for (DeficitStateListener watcher : this.gridWatchers) {
      if (watcher != null) {
        watcher.detach();
      }
    }
    this.gridWatchers.clear();
    super.detachItems();
  }

  @Override
  public List<String> getColumnNames() {
    return List.of(DeficitParameter.INITIAL_DEFICIT.getLabel(false),
        DeficitParameter.MAXIMUM_DEFICIT.getLabel(false),
        DeficitParameter.PERCOLATION_RATE.getLabel(false),
        DeficitParameter.PERCENT_IMPERVIOUS.getLabel(false));
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Out-of-range rows, negative columns and non-editable cells are ignored; columns above 6 fall
    // to the empty default.
    if (rowIndex < 0 || rowIndex >= this.items.size()
        || columnIndex < 0) {
      return;
    }
    if (!this.isCellEditable(rowIndex, columnIndex)) {
      return;
    }
    GriddedDeficitConstantRow entry = (GriddedDeficitConstantRow) this.items.get(rowIndex);
    switch (columnIndex) {
      // Columns 3 to 6 follow the order of columnNames, so column 5, for example, sets the
      // percolation rate.
      case 3 -> entry.setInitialDeficit((String) value);
      case 4 -> entry.setMaximumDeficit((String) value);
      case 5 -> entry.setPercolationRate((String) value);
      case 6 -> entry.setPercentImpervious((String) value);
      default -> {
      }
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= this.items.size()
        || columnIndex < 0) {
      return null;
    }
    GriddedDeficitConstantRow rowEntry = (GriddedDeficitConstantRow) this.items.get(rowIndex);
    return switch (columnIndex) {
      case 0 -> rowEntry.getName();
      case 1 -> rowEntry.getIndexI();
      case 2 -> rowEntry.getIndexJ();
      case 3 -> rowEntry.getInitialDeficit();
      case 4 -> rowEntry.getMaximumDeficit();
      case 5 -> rowEntry.getPercolationRate();
      case 6 -> rowEntry.getPercentImpervious();
      default -> null;
    };
  }

  @Override
  public boolean isCellModified(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= this.items.size()
        || columnIndex < 0) {
      return false;
    }
    GriddedDeficitConstantRow row = (GriddedDeficitConstantRow) this.items.get(rowIndex);
    return switch (columnIndex) {
      // The identity columns never count as modified, while any column above 6 reports true.
      case 0, 1, 2 -> false;
      case 3 -> row.isInitialDeficitModified();
      case 4 -> row.isMaximumDeficitModified();
      case 5 -> row.isPercolationRateModified();
      case 6 -> row.isPercentImperviousModified();
      default -> true;
    };
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= this.items.size()
        || columnIndex < 0) {
      return false;
    }
    GriddedDeficitConstantRow row = (GriddedDeficitConstantRow) this.items.get(rowIndex);
    return switch (columnIndex) {
      case 3 -> row.isEditable(DeficitParameter.INITIAL_DEFICIT);
      case 4 -> row.isEditable(DeficitParameter.MAXIMUM_DEFICIT);
      case 5 -> row.isEditable(DeficitParameter.PERCOLATION_RATE);
      case 6 -> row.isEditable(DeficitParameter.PERCENT_IMPERVIOUS);
      default -> false;
    };
  }

  @Override
  public void updateItemRows() {
    for (Subbasin rawBasin : this.basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
      // This subbasin's rows are gathered by name. Sets equal to the method's current state sets
      // are removed, and only the rest is stored through setStateGrids.
      Set<ParameterSet> descriptors = this.items
          .stream()
          .filter(e -> e.getName().equals(rawBasin.getName()))
          .map(ElementView::getDescriptor)
          .collect(Collectors.toSet());
      HydrologyEvent method =
          this.sortMode == 2 ? rawBasin.getLiveLossMethod()
              : rawBasin.getLossRate();
      if (method instanceof GriddedDeficitConstant loss) {
        // Set.of rejects duplicate or null elements in the state array.
        descriptors.removeAll(Set.of(loss.getStateGrids()));
        loss.setStateGrids(descriptors.toArray(ParameterSet[]::new));
      }
    }
    // A full data change makes the view redraw every row after the write-back.
    this.fireTableDataChanged();
  }

  private void addGridWatcher(GriddedDeficitConstant basin) {
    // The same method serves as both the listened source and the target that is updated.
    GriddedDeficitGridWatcher watcher = new GriddedDeficitGridWatcher(this,
        basin, basin);
    this.gridWatchers.add(watcher);
  }

  private void bindGridStates(GriddedDeficitConstant basin) {
    // The four checks are independent, so a method may bind anywhere from zero to four grids.
    if (basin.getInitialDeficitType() == GridType.STATE_GRID) {
      String grid = basin.getInitialDeficitGrid();
      this.updateEntry(basin, DeficitParameter.INITIAL_DEFICIT, grid);
    }
    if (basin.getMaximumDeficitType() == GridType.STATE_GRID) {
      String grid = basin.getMaximumDeficitGrid();
      this.updateEntry(basin, DeficitParameter.MAXIMUM_DEFICIT, grid);
    }
    if (basin.getPercolationRateType() == GridType.STATE_GRID) {
      String grid = basin.getPercolationRateGrid();
      this.updateEntry(basin, DeficitParameter.PERCOLATION_RATE, grid);
    }
    if (basin.getPercentImperviousType() == GridType.STATE_GRID) {
      String grid = basin.getImperviousAreaGrid();
      this.updateEntry(basin, DeficitParameter.PERCENT_IMPERVIOUS, grid);
    }
  }
}
