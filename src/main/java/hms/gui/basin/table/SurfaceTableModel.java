/*
 * Table model for surface storage rows: subbasin name, initial storage, storage capacity and
 * infiltration method, with each row a SurfaceEditorBase. prepareRows picks localized headers by
 * unit system and types every column as String. Each cell method casts the row and dispatches on
 * the column index, reading and writing the row's text copies through its getters and setters.
 */
package hms.gui.basin.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurfaceTableModel extends BasinTableModel2 {

    SurfaceTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    hms.model.basin.surface.InfiltrationType getMethodType() {
        return hms.model.basin.surface.InfiltrationType.NONE;
    }

    @Override
    void prepareRows() {
        // As in the canopy model, unit system 1 picks the _En storage header and any other value
        // the _SI one; TableEditorPanel finds its columns by these same texts.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{hms.S.getText("Global_DynamicSurface_Subbasin"),
                    hms.S.getText("Global_DynamicSurface_InitialSurface"),
                    hms.S.getText("Global_DynamicSurface_SurfaceStore_En"),
                    hms.S.getText("USD_InfiltrationMethod_L")
            };
        } else {
            columnNames = new String[]{hms.S.getText("Global_DynamicSurface_Subbasin"),
                    hms.S.getText("Global_DynamicSurface_InitialSurface"),
                    hms.S.getText("Global_DynamicSurface_SurfaceStore_SI"),
                    hms.S.getText("USD_InfiltrationMethod_L")
            };
        }

        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        SurfaceEditorBase parameters = (SurfaceEditorBase) items.get(rowIndex);
        // The name column is never modified, and indexes past 3 report true.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return parameters.isInitialStorageChanged();
        } else if (2 == columnIndex) {
            return parameters.isMaximumStorageChanged();
        } else if (3 == columnIndex) {
            return parameters.isInfiltrationLimitChanged();
        }

        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the name column is read-only.
        return columnIndex != 0;
    }

    @Override
    public List<String> getColumnNames() {
        // These labels are the ones SurfaceEditorBase.setAttribute accepts, in the order of
        // columns 1 and 2.
        return new ArrayList<>(Arrays.asList(
                hms.model.basin.surface.DynamicSurfaceParameter.INITIAL_STORAGE.getLabel(false),
                hms.model.basin.surface.DynamicSurfaceParameter.STORAGE_CAPACITY.getLabel(false)));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SurfaceEditorBase parameters = (SurfaceEditorBase) items.get(rowIndex);
        if (0 == columnIndex) {
            return parameters.getName();
        } else if (1 == columnIndex) {
            return parameters.getInitialStorage();
        } else if (2 == columnIndex) {
            return parameters.getMaximumStorage();
        } else if (3 == columnIndex) {
            return parameters.getInfiltrationLimit();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        SurfaceEditorBase parameters = (SurfaceEditorBase) items.get(row);
        // Column 0 has no branch, so writes to the name column are ignored.
        if (1 == column) {
            parameters.setInitialStorage((String) value);
        } else if (2 == column) {
            parameters.setMaximumStorage((String) value);
        } else if (3 == column) {
            // The method cell uses toString, so any non-null object is accepted, while columns 1
            // and 2 cast to String and throw on other types.
            parameters.setInfiltrationLimit(value.toString());
        }
    }
}
