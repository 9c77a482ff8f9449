/*
 * Table model with one row per subbasin whose chosen loss method is a GriddedGreenAmptLoss, each
 * wrapped in a GreenAmptRowModel and shown as fourteen string columns. Column 0 is the name,
 * column 1 the initial method, and the rest are type and grid pairs for each soil quantity.
 * Whether a cell shows a value, counts as modified or accepts edits depends on the row's initial
 * method (content or deficit) and on whether a type is the state-grid type. Edits go to the row's
 * setters, and updateItemRows disposes every row before telling the table all data changed.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

class HybridParameterTableModel extends BasinTableModel3 {

  HybridParameterTableModel(ComputationBuilder basinManager) {
    super(basinManager);
  }

  @Override
  public void reload() {
    // This order fixes the indexes used by the switches below: 0 name, 1 method, 2 to 7 the
    // method-specific pairs, 8 to 13 pairs shown for every method.
    columnNames = new String[]{ColumnTitles.subbasinColumnTitle, GriddedGreenAmptView.INITIAL_TYPE_COLUMN, GriddedGreenAmptView.INITIAL_CONTENT_TYPE_COLUMN, GriddedGreenAmptView.INITIAL_CONTENT_GRID_COLUMN, GriddedGreenAmptView.SATURATED_CONTENT_TYPE_COLUMN, GriddedGreenAmptView.SATURATED_CONTENT_GRID_COLUMN,
                               GriddedGreenAmptView.INITIAL_DEFICIT_TYPE_COLUMN, GriddedGreenAmptView.INITIAL_DEFICIT_GRID_COLUMN, GriddedGreenAmptView.SUCTION_TYPE_COLUMN, GriddedGreenAmptView.SUCTION_GRID_COLUMN, GriddedGreenAmptView.CONDUCTIVITY_TYPE_COLUMN, GriddedGreenAmptView.CONDUCTIVITY_GRID_COLUMN,
                               GriddedGreenAmptView.PERCENT_IMPERVIOUS_TYPE_COLUMN, GriddedGreenAmptView.PERCENT_IMPERVIOUS_GRID_COLUMN};
    // every column holds strings
    columnClasses = new Class[columnNames.length];
    Arrays.fill(columnClasses, String.class);
    // Rows are rebuilt from scratch on each reload.
    items.clear();
    // The LinkedHashSet drops duplicate subbasins while keeping the manager's order; each element
    // is cast to Subbasin, so any other element type throws ClassCastException.
    Collection<Subbasin> subs = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList());
    for (Subbasin subbasin : subs) {
      addRow(subbasin);
    }
  }

  @Override
  void onElementChanged(BasinElement2 element) {
    // The changed element takes the same row-building path as reload, cast to Subbasin.
    this.addRow((Subbasin) element);
  }

  private void addRow(final Subbasin subbasin) {
    // sortMode 2 picks the primary loss method and any other value the secondary; a subbasin whose
    // chosen loss is not gridded Green-Ampt gets no row, but addListener is still called for it.
    Object loss = sortMode == 2 ? subbasin.getPrimaryLossMethod() : subbasin.getSecondaryLossMethod();
    if (loss instanceof GriddedGreenAmptLoss) {
      ElementView row = new GreenAmptRowModel((GriddedGreenAmptLoss) loss);
      // The table is the row's property-change listener, so events from the row's setters reach
      // it.
      row.addPropertyChangeListener(this);
      items.add(row);
    }
    addListener(subbasin);
  }

  @Override
  public List<String> getColumnNames() {
    return Collections.emptyList();
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // Out-of-range rows and negative columns are ignored; columns past 13 fall to the default
    // branch.
    if (row < 0 || row >= items.size() || col < 0) {
      return;
    }
    // Edits to cells isCellEditable rejects, such as a grid name whose type is not the state grid,
    // are dropped.
    if (!isCellEditable(row, col)) {
      return;
    }
    GreenAmptRowModel ggar = (GreenAmptRowModel) items.get(row);
    // Column 0, the name, has no case and is never written.
    switch (col) {
      case 1:
        ggar.setInitialMethod((String) value);
        break;
      case 2:
        ggar.setInitialContentType((String) value);
        break;
      case 3:
        ggar.setInitialContentGridName((String) value);
        break;
      case 4:
        ggar.setSaturatedContentType((String) value);
        break;
      case 5:
        ggar.setSaturatedContentGridName((String) value);
        break;
      case 6:
        ggar.setInitialDeficitType((String) value);
        break;
      case 7:
        ggar.setInitialDeficitGridName((String) value);
        break;
      case 8:
        ggar.setSuctionType((String) value);
        break;
      case 9:
        ggar.setSuctionGridName((String) value);
        break;
      case 10:
        ggar.setConductivityType((String) value);
        break;
      case 11:
        ggar.setConductivityGridName((String) value);
        break;
      case 12:
        ggar.setPercentImperviousType((String) value);
        break;
      case 13:
        ggar.setPercentImperviousGridName((String) value);
        break;
      default:
        break;
    }
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (row < 0 || row >= items.size() || col < 0) {
      return null;
    }
    GreenAmptRowModel ggar = (GreenAmptRowModel) items.get(row);
    // The method is parsed from its display string on every call; content and deficit decide
    // whether columns 2 to 7 show values.
    InitialMethod method = InitialMethod.fromDisplayString(ggar.getInitialMethodName());
    final boolean content = method.equals(InitialMethod.CONTENT);
    final boolean deficit = method.equals(InitialMethod.DEFICIT);
    switch (col) {
      case 0:
        return ggar.getName();
      case 1:
        return ggar.getInitialMethodName();
      case 2:
        // Example: a deficit-method row shows blanks in columns 2 to 5 and its deficit type and
        // grid in 6 and 7.
        return content ? ggar.getInitialContentTypeName() : "";
      case 3:
        return content ? ggar.getInitialContentGridLabel() : "";
      case 4:
        return content ? ggar.getSaturatedContentTypeName() : "";
      case 5:
        return content ? ggar.getSaturatedContentGridLabel() : "";
      case 6:
        return deficit ? ggar.getInitialDeficitTypeName() : "";
      case 7:
        return deficit ? ggar.getInitialDeficitGridLabel() : "";
      case 8:
        // Columns 8 to 13 are shown whatever the method.
        return ggar.getSuctionTypeName();
      case 9:
        return ggar.getSuctionGridLabel();
      case 10:
        return ggar.getConductivityTypeName();
      case 11:
        return ggar.getConductivityGridLabel();
      case 12:
        return ggar.getPercentImperviousTypeName();
      case 13:
        return ggar.getPercentImperviousGridLabel();
      default:
        return null;
    }
  }

  @Override
  public boolean isCellModified(int row, int col) {
    if (row < 0 || row >= items.size() || col < 0) {
      return false;
    }
    GreenAmptRowModel ggar = (GreenAmptRowModel) items.get(row);
    InitialMethod method = InitialMethod.fromDisplayString(ggar.getInitialMethodName());
    final boolean content = method.equals(InitialMethod.CONTENT);
    final boolean deficit = method.equals(InitialMethod.DEFICIT);
    switch (col) {
      case 0:
        // The name column is never marked modified.
        return false;
      case 1:
        return ggar.isInitialMethodChanged();
      case 2:
        // A hidden column is never reported as modified, even if its underlying value changed.
        return content && ggar.isInitialContentTypeChanged();
      case 3:
        return content && ggar.isInitialContentGridNameChanged();
      case 4:
        return content && ggar.isSaturatedContentTypeChanged();
      case 5:
        return content && ggar.isSaturatedContentGridNameChanged();
      case 6:
        return deficit && ggar.isInitialDeficitTypeChanged();
      case 7:
        return deficit && ggar.isInitialDeficitGridNameChanged();
      case 8:
        return ggar.isSuctionTypeChanged();
      case 9:
        return ggar.isSuctionGridNameChanged();
      case 10:
        return ggar.isConductivityTypeChanged();
      case 11:
        return ggar.isConductivityGridNameChanged();
      case 12:
        return ggar.isPercentImperviousTypeChanged();
      case 13:
        return ggar.isPercentImperviousGridNameChanged();
      default:
        return true;
    }
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    if (row < 0 || row >= items.size() || col < 0) {
      return false;
    }
    GreenAmptRowModel ggar = (GreenAmptRowModel) items.get(row);
    InitialMethod method = InitialMethod.fromDisplayString(ggar.getInitialMethodName());
    final boolean content = method.equals(InitialMethod.CONTENT);
    final boolean deficit = method.equals(InitialMethod.DEFICIT);
    switch (col) {
      case 1:
      case 8:
      case 10:
      case 12:
        // always editable
        return true;
      case 2:
      case 4:
        // editable only for the content method
        return content;
      case 3:
        // A grid-name cell opens only when its type, parsed with GridType.fromString, is the
        // state-grid type, so changing a type cell can lock or unlock the cell to its right.
        return content && GridType.fromString(ggar.getInitialContentTypeName()) == GridType.STATE_GRID;
      case 5:
        // saturated content grid name - only if its type is STATE_GRID
        return content && GridType.fromString(ggar.getSaturatedContentTypeName()) == GridType.STATE_GRID;
      case 6:
        // editable only for the deficit method
        return deficit;
      case 7:
        // initial deficit grid name - only if its type is STATE_GRID
        return deficit && GridType.fromString(ggar.getInitialDeficitTypeName()) == GridType.STATE_GRID;
      case 9:
        // These grid columns depend only on their own type, not on the initial method.
        return GridType.fromString(ggar.getSuctionTypeName()) == GridType.STATE_GRID;
      case 11:
        return GridType.fromString(ggar.getConductivityTypeName()) == GridType.STATE_GRID;
      case 13:
        return GridType.fromString(ggar.getPercentImperviousTypeName()) == GridType.STATE_GRID;
      // Column 0 and any unknown column are read-only.
      default:
        return false;
    }
  }

  @Override
  public void updateItemRows() {
    for (ElementView row : items) {
      // Every row is disposed before the table is told all its data changed.
      row.dispose();
    }
    fireTableDataChanged();
  }
}
