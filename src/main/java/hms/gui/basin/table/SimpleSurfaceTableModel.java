/*
 * Table model for simple-surface rows, each an InitialStorageItem. reload picks the headers by
 * unit system and marks all five columns as String. Column indexes 0 to 4 map to the item's name,
 * method, percent, depth and maximum storage for reading, writing and change detection. Editing
 * locks the name column and whichever storage value the row's method does not use.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.SurfaceParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleSurfaceTableModel extends SurfaceTableModelBase {
    SimpleSurfaceTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // unit system 1 uses the English unit labels, anything else the SI labels
        if (basinManager.getUnitSystem() == 1) {
            // The order fixes the indexes 0 to 4 used below; only the depth and capacity headers
            // change with the unit system.
            String[] columnNames = {
                    Messages.getString("Global_SimpleSurface_Subbasin"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceMethod"),
                    Messages.getString("Global_SimpleSurface_InitialSurfacePercent"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceDepth_En"),
                    Messages.getString("Global_SimpleSurface_SurfaceStore_En")
            };
            this.columnNames = columnNames;
        } else {
            String[] columnNames = {
                    Messages.getString("Global_SimpleSurface_Subbasin"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceMethod"),
                    Messages.getString("Global_SimpleSurface_InitialSurfacePercent"),
                    Messages.getString("Global_SimpleSurface_InitialSurfaceDepth_SI"),
                    Messages.getString("Global_SimpleSurface_SurfaceStore_SI")
            };
            this.columnNames = columnNames;
        }

        // Five String classes, set before super.reload so that it sees the new arrays.
        this.columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        // Rows must be InitialStorageItem instances; each check compares the row's string with the
        // storage element's current value.
        final InitialStorageItem item = (InitialStorageItem) items.get(rowIndex);
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return item.isMethodChanged();
        } else if (2 == columnIndex) {
            return item.isPercentChanged();
        } else if (3 == columnIndex) {
            return item.isDepthChanged();
        } else if (4 == columnIndex) {
            return item.isMaximumStorageChanged();
        } else {
            return false;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }
        final InitialStorageItem item = (InitialStorageItem) items.get(rowIndex);
        // Uses the same message keys as InitialStorageItem's method constants. For example, a
        // percent row locks column 3 (depth) and leaves 1, 2 and 4 editable.
        if (item.getStorageMethod().equals(Messages.getString("USM_Surface_Initial_Method_Percent"))) {
            return columnIndex != 3;
        } else if (item.getStorageMethod().equals(Messages.getString("USM_Surface_Initial_Method_Depth"))) {
            return columnIndex != 2;
        } else {
            return true;
        }
    }

    @Override
    public List<String> getColumnNames() {
        // These are the three labels that InitialStorageItem.setAttribute accepts, not the table
        // headers.
        return new ArrayList<>(Arrays.asList(
                SurfaceParameter.INITIAL_STORAGE_PERCENT.getLabel(false),
                SurfaceParameter.INITIAL_STORAGE_DEPTH.getLabel(false),
                SurfaceParameter.STORAGE_CAPACITY.getLabel(false)
        ));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // getStoragePercent and getStorageDepth return "" for the method not in use, so that
        // column displays blank.
        final InitialStorageItem item = (InitialStorageItem) items.get(rowIndex);
        if (0 == columnIndex) {
            return item.getName();
        } else if (1 == columnIndex) {
            return item.getStorageMethod();
        } else if (2 == columnIndex) {
            return item.getStoragePercent();
        } else if (3 == columnIndex) {
            return item.getStorageDepth();
        } else if (4 == columnIndex) {
            return item.getMaximumStorage();
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final InitialStorageItem item = (InitialStorageItem) items.get(rowIndex);
        // Column 0 and indexes above 4 are ignored. Writing column 1 changes only the row's method
        // string, and the model is not updated here.
        if (1 == columnIndex) {
            item.setStorageMethod((String) aValue);
        } else if (2 == columnIndex) {
            item.setStoragePercent((String) aValue);
        } else if (3 == columnIndex) {
            item.setStorageDepth((String) aValue);
        } else if (4 == columnIndex) {
            item.setMaximumStorage((String) aValue);
        }
    }
}
