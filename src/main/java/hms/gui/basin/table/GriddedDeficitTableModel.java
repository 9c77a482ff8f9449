/*
 * Table model with one row per subbasin whose chosen loss method is a GriddedDeficitConstant. Each
 * row is a DeficitRateEditor that holds the edited text and reports which fields changed. reload
 * rebuilds the columns and rows, and the cell methods route each column index to the matching
 * editor getter or setter. A grid-name cell is writable only while its type column parses to
 * GridType.STATE_GRID. This model is registered as a property-change listener on each row, and
 * updateItemRows disposes every row view before telling the table that the data changed.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitScale;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

class GriddedDeficitTableModel extends BasinTableModel {

    GriddedDeficitTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // Uses the same thirteen header keys, in the same order, that GriddedDeficitTable looks
        // up; every column reports String as its class.
        columnNames = new String[]{ColumnTitles.subbasinColumnTitle, GriddedDeficitTable.initialTypeKey,
                GriddedDeficitTable.initialGridKey, GriddedDeficitTable.initialScaleKey,
                GriddedDeficitTable.maximumTypeKey, GriddedDeficitTable.maximumGridKey,
                GriddedDeficitTable.maximumScaleKey, GriddedDeficitTable.constRateTypeKey,
                GriddedDeficitTable.constRateGridKey, GriddedDeficitTable.constRateScaleKey,
                GriddedDeficitTable.imperviousTypeKey, GriddedDeficitTable.imperviousGridKey,
                GriddedDeficitTable.imperviousScaleKey};
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Rows are rebuilt from scratch on each reload.
        items.clear();
        // The LinkedHashSet drops duplicate subbasins but keeps the order basinManager returns.
        // Each subbasin therefore yields at most one row here.
        for (Object element : new LinkedHashSet<>(basinManager.getSubbasins())) {
            addEntry((Subbasin) element);
        }
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        // Uses the same path as reload, so the subbasin is appended as a row only when its chosen
        // loss method is a GriddedDeficitConstant.
        addEntry((Subbasin) element);
    }

    private void addEntry(final Subbasin subbasin) {
        // When sortMode is 2, the row is built from the secondary loss method; otherwise it is
        // built from the loss rate. Any other method class adds no row.
        Object lc = sortMode == 2 ? subbasin.getSecondaryLossMethod() :
                subbasin.getLossRate();
        if (lc instanceof GriddedDeficitConstant) {
            DeficitRateEditor e = new DeficitRateEditor((GriddedDeficitConstant) lc);
            e.addPropertyChangeListener(this);
            items.add(e);
        }
        // addListener runs for every subbasin passed in, whether or not a row was added.
        addListener(subbasin);
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the four scale labels, not the thirteen table headers.
        return List.of(GriddedDeficitScale.INITIAL_DEFICIT_SCALE.getLabel(false),
                GriddedDeficitScale.MAXIMUM_DEFICIT_SCALE.getLabel(false),
                GriddedDeficitScale.PERCOLATION_RATE_SCALE.getLabel(false),
                GriddedDeficitScale.IMPERVIOUS_AREA_SCALE.getLabel(false));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // A negative index, or a row index greater than the item count, ends the call without
        // writing.
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return;
        }
        // This check blocks writes to a grid-name column while its type is not a state grid. For
        // example, column 2 is written only if the initial deficit type parses to STATE_GRID.
        if (!isCellEditable(rowIndex, columnIndex)) {
            return;
        }
        DeficitRateEditor item = (DeficitRateEditor) items.get(rowIndex);
        // Columns come in threes: type, grid name, scale. For column 8, (8 − 1) / 3 = 2 selects
        // the third parameter, constant rate, and (8 − 1) % 3 = 1 selects its grid name. Column 0
        // and indexes above 12 change nothing.
        switch (columnIndex) {
            case 1:
                item.setInitialDeficitType((String) value);
                break;
            case 2:
                item.setInitialDeficitGridName((String) value);
                break;
            case 3:
                item.setInitialDeficitScale((String) value);
                break;
            case 4:
                item.setMaximumDeficitType((String) value);
                break;
            case 5:
                item.setMaximumDeficitGridName((String) value);
                break;
            case 6:
                item.setMaximumDeficitScale((String) value);
                break;
            case 7:
                item.setConstantRateType((String) value);
                break;
            case 8:
                item.setConstantRateGridName((String) value);
                break;
            case 9:
                item.setConstantRateScale((String) value);
                break;
            case 10:
                item.setPercentImperviousType((String) value);
                break;
            case 11:
                item.setPercentImperviousGridName((String) value);
                break;
            case 12:
                item.setPercentImperviousScale((String) value);
                break;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Same bounds guard as setValueAt, except that it returns null.
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return null;
        }
        Object result;
        DeficitRateEditor item = (DeficitRateEditor) items.get(rowIndex);
        // Grid columns return the grid name or the editor's default, scale columns return the
        // editor's text, and column 0 returns the row name.
        switch (columnIndex) {
            case 1:
                result = item.getInitialDeficitTypeName();
                break;
            case 2:
                result = item.getInitialDeficitGridNameOrDefault();
                break;
            case 3:
                result = item.getInitialDeficitText();
                break;
            case 4:
                result = item.getMaximumDeficitTypeName();
                break;
            case 5:
                result = item.getMaximumDeficitGridNameOrDefault();
                break;
            case 6:
                result = item.getMaximumDeficitText();
                break;
            case 7:
                result = item.getConstantRateTypeName();
                break;
            case 8:
                result = item.getConstantRateGridNameOrDefault();
                break;
            case 9:
                result = item.getConstantRateText();
                break;
            case 10:
                result = item.getPercentImperviousTypeName();
                break;
            case 11:
                result = item.getPercentImperviousGridNameOrDefault();
                break;
            case 12:
                result = item.getPercentImperviousText();
                break;
            case 0:
                result = item.getName();
                break;
            default:
                result = null;
        }
        return result;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        // Same bounds guard, reporting the cell as unmodified.
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return false;
        }
        boolean result;
        DeficitRateEditor item = (DeficitRateEditor) items.get(rowIndex);
        // Column 0 never reports modified. Unknown indexes fall through to default and report
        // true.
        switch (columnIndex) {
            case 1:
                result = item.isInitialDeficitTypeChanged();
                break;
            case 2:
                result = item.isInitialDeficitGridNameChanged();
                break;
            case 3:
                result = item.isInitialDeficitScaleChanged();
                break;
            case 4:
                result = item.isMaximumDeficitTypeChanged();
                break;
            case 5:
                result = item.isMaximumDeficitGridNameChanged();
                break;
            case 6:
                result = item.isMaximumDeficitScaleChanged();
                break;
            case 7:
                result = item.isConstantRateTypeChanged();
                break;
            case 8:
                result = item.isConstantRateGridNameChanged();
                break;
            case 9:
                result = item.isConstantRateScaleChanged();
                break;
            case 10:
                result = item.isPercentImperviousTypeChanged();
                break;
            case 11:
                result = item.isPercentImperviousGridNameChanged();
                break;
            case 12:
                result = item.isPercentImperviousScaleChanged();
                break;
            case 0:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return false;
        }
        DeficitRateEditor item = (DeficitRateEditor) items.get(rowIndex);
        boolean result;
        // Type and scale columns are always editable; column 0 and unknown indexes never are.
        switch (columnIndex) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
                result = true;
                break;
            // A grid name can be picked only when GridType.parse reads the type column as a state
            // grid.
            case 2:
                result = GridType.parse(item.getInitialDeficitTypeName()) == GridType.STATE_GRID;
                break;
            case 5:
                result = GridType.parse(item.getMaximumDeficitTypeName()) == GridType.STATE_GRID;
                break;
            case 8:
                result = GridType.parse(item.getConstantRateTypeName()) == GridType.STATE_GRID;
                break;
            case 11:
                result = GridType.parse(item.getPercentImperviousTypeName()) == GridType.STATE_GRID;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void updateItemRows() {
        // Each row view is disposed first, and then fireTableDataChanged tells listeners that all
        // rows may have changed.
        for (ElementView view : items) {
            view.dispose();
        }
        fireTableDataChanged();
    }
}
