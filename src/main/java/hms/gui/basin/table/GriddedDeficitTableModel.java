package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitParameter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Table model for subbasins whose loss method is a GriddedDeficitConstant; all columns are shown
 * as strings.
 */
class GriddedDeficitTableModel extends BasinTableModel {

    GriddedDeficitTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        columnNames = new String[]{ColumnHeaders.SUBBASIN, GriddedDeficitTable.initialTypeKey,
                GriddedDeficitTable.initialGridKey, GriddedDeficitTable.initialScaleKey,
                GriddedDeficitTable.maximumTypeKey, GriddedDeficitTable.maximumGridKey,
                GriddedDeficitTable.maximumScaleKey, GriddedDeficitTable.constRateTypeKey,
                GriddedDeficitTable.constRateGridKey, GriddedDeficitTable.constRateScaleKey,
                GriddedDeficitTable.imperviousTypeKey, GriddedDeficitTable.imperviousGridKey,
                GriddedDeficitTable.imperviousScaleKey};
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        items.clear();
        // The LinkedHashSet drops duplicate subbasins while keeping their order, so no subbasin
        // gets two rows.
        for (Object element : new LinkedHashSet<>(tableContext.getSubbasins())) {
            addEntry((Subbasin) element);
        }
    }

    @Override
    void onElementChanged(BasinElement element) {
        // A changed element is added again as a new entry; nothing already in items is removed
        // here.
        addEntry((Subbasin) element);
    }

    private void addEntry(final Subbasin subbasin) {
        // When sortMode is 2 the secondary loss method is shown instead of the primary one.
        Object lc = sortMode == 2 ? subbasin.getSecondaryLossMethod() :
                subbasin.getLossMethod();
        // Subbasins with another loss method get no row, but their listener is still added so a
        // later switch to this method can be picked up.
        if (lc instanceof GriddedDeficitConstant) {
            ElementView e = new GriddedDeficitRow((GriddedDeficitConstant) lc);
            e.setTableModel(this);
            items.add(e);
        }
        addSubbasinListener(subbasin);
    }

    @Override
    public List<String> getColumnNames() {
        // Only the four scale parameters are returned here, not every table header.
        return List.of(GriddedDeficitParameter.INITIAL_DEFICIT_SCALE.getKey(false),
                GriddedDeficitParameter.MAXIMUM_DEFICIT_SCALE.getKey(false),
                GriddedDeficitParameter.PERCOLATION_RATE_SCALE.getKey(false),
                GriddedDeficitParameter.IMPERVIOUS_AREA_SCALE.getKey(false));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // A row index equal to items.size() passes this check, and items.get then throws.
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return;
        }
        // Grid cells can only be written while their type is a state grid.
        if (!isCellEditable(rowIndex, columnIndex)) {
            return;
        }
        GriddedDeficitRow item = (GriddedDeficitRow) items.get(rowIndex);
        // Column 0, the subbasin name, has no case and is never written.
        switch (columnIndex) {
            case 1:
                item.setInitialType((String) value);
                break;
            case 2:
                item.setInitialGrid((String) value);
                break;
            case 3:
                item.setInitialScale((String) value);
                break;
            case 4:
                item.setMaximumType((String) value);
                break;
            case 5:
                item.setMaximumGrid((String) value);
                break;
            case 6:
                item.setMaximumScale((String) value);
                break;
            case 7:
                item.setRateType((String) value);
                break;
            case 8:
                item.setRateGrid((String) value);
                break;
            case 9:
                item.setRateScale((String) value);
                break;
            case 10:
                item.setImperviousType((String) value);
                break;
            case 11:
                item.setImperviousGrid((String) value);
                break;
            case 12:
                item.setImperviousScale((String) value);
                break;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return null;
        }
        Object result;
        GriddedDeficitRow item = (GriddedDeficitRow) items.get(rowIndex);
        // Column 0 comes last in the switch; indexes above 12 yield null.
        switch (columnIndex) {
            case 1:
                result = item.getInitialType();
                break;
            case 2:
                result = item.getInitialGrid();
                break;
            case 3:
                result = item.getInitialScale();
                break;
            case 4:
                result = item.getMaximumType();
                break;
            case 5:
                result = item.getMaximumGrid();
                break;
            case 6:
                result = item.getMaximumScale();
                break;
            case 7:
                result = item.getRateType();
                break;
            case 8:
                result = item.getRateGrid();
                break;
            case 9:
                result = item.getRateScale();
                break;
            case 10:
                result = item.getImperviousType();
                break;
            case 11:
                result = item.getImperviousGrid();
                break;
            case 12:
                result = item.getImperviousScale();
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
    public boolean hasCustomValue(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
            return false;
        }
        boolean result;
        GriddedDeficitRow item = (GriddedDeficitRow) items.get(rowIndex);
        // Column 0 is never highlighted; unknown columns count as custom.
        switch (columnIndex) {
            case 1:
                result = item.isInitialTypeModified();
                break;
            case 2:
                result = item.isInitialGridModified();
                break;
            case 3:
                result = item.isInitialScaleModified();
                break;
            case 4:
                result = item.isMaximumTypeModified();
                break;
            case 5:
                result = item.isMaximumGridModified();
                break;
            case 6:
                result = item.isMaximumScaleModified();
                break;
            case 7:
                result = item.isRateTypeModified();
                break;
            case 8:
                result = item.isRateGridModified();
                break;
            case 9:
                result = item.isRateScaleModified();
                break;
            case 10:
                result = item.isImperviousTypeModified();
                break;
            case 11:
                result = item.isImperviousGridModified();
                break;
            case 12:
                result = item.isImperviousScaleModified();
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
        GriddedDeficitRow item = (GriddedDeficitRow) items.get(rowIndex);
        boolean result;
        // Type and scale columns are always editable; the subbasin name and unknown columns are
        // not.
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
            // A grid column is editable only while the type in the same row parses to STATE_GRID;
            // changing the type to anything else locks its grid cell.
            case 2:
                result = GridType.parse(item.getInitialType()) == GridType.STATE_GRID;
                break;
            case 5:
                result = GridType.parse(item.getMaximumType()) == GridType.STATE_GRID;
                break;
            case 8:
                result = GridType.parse(item.getRateType()) == GridType.STATE_GRID;
                break;
            case 11:
                result = GridType.parse(item.getImperviousType()) == GridType.STATE_GRID;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void updateItemRows() {
        // dispose is called on each row view before the table is told that all of its data
        // changed.
        for (ElementView view : items) {
            view.dispose();
        }
        fireTableDataChanged();
    }
}
