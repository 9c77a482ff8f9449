/*
 * Table model for storage surface rows, each a StorageModel, with four String columns: subbasin,
 * initial surface, surface store and infiltration method. Each column index maps one-to-one onto
 * the StorageModel getters, setters and change checks, and only the subbasin column is read-only.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.DynamicSurfaceParameter;
import hms.model.basin.surface.InfiltrationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageTableModel extends AbstractSurfaceTableModel {

    StorageTableModel(ComputationBuilder tableContext) {
        super(tableContext);
    }

    @Override
    InfiltrationType getSurfaceType() {
        return InfiltrationType.NONE;
    }

    @Override
    void defineColumns() {
        // The header order fixes the indexes used below: 0 subbasin, 1 initial storage, 2 maximum
        // storage grid, 3 infiltration limit. These keys match the headers DynamicSurfaceTable
        // looks up.
        columnNames = new String[]{Messages.getString("Global_DynamicSurface_Subbasin"),
                Messages.getString("Global_DynamicSurface_InitialSurface"),
                Messages.getString("Global_GriddedDynamicSurface_SurfaceStore"),
                Messages.getString("USD_InfiltrationMethod_L")};
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    @Override
    public boolean isCellModified(int row, int column) {
        // Unlike GriddedDeficitTableModel, no bounds check runs first, so the row index must be
        // valid for items.
        StorageModel model = (StorageModel) items.get(row);
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return model.isInitialStorageChanged();
        } else if (2 == column) {
            return model.isMaximumStorageGridChanged();
        } else if (3 == column) {
            return model.isInfiltrationLimitChanged();
        }
        // Indexes past 3 report the cell as modified.
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Subbasin is not editable
        return column != 0;
    }

    @Override
    public List<String> getColumnNames() {
        // This single label is the only key StorageModel.setAttribute accepts. Each call returns a
        // new mutable list.
        return new ArrayList<>(List.of(DynamicSurfaceParameter.INITIAL_STORAGE.getLabel(false)));
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 gives the row name, and indexes past 3 give null.
        StorageModel model = (StorageModel) items.get(row);
        if (0 == column) {
            return model.getName();
        } else if (1 == column) {
            return model.getInitialStorage();
        } else if (2 == column) {
            return model.getMaximumStorageGrid();
        } else if (3 == column) {
            return model.getInfiltrationLimit();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Writes to column 0, or to indexes past 3, are dropped.
        StorageModel model = (StorageModel) items.get(row);
        if (1 == column) {
            model.setInitialStorage((String) value);
        } else if (2 == column) {
            model.setMaximumStorageGrid((String) value);
        } else if (3 == column) {
            model.setInfiltrationLimit((String) value);
        }
    }
}
