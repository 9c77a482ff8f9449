/*
 * Presents one row per canopy parameter set in an eight-column table: subbasin name, initial
 * storage, storage capacity, data method, gage, grid, simultaneous method and uptake. reload picks
 * localized headers and then hands row building to the parent reload. Each cell method casts the
 * row to CanopyParameters and dispatches on the column index, and the gage and grid columns are
 * only shown and editable when the row's canopy data type matches them.
 */
package hms.gui.basin.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CanopyTableModel extends AbstractErosionRows {

    CanopyTableModel(ComputationBuilder basinManager) {
        super(basinManager);
    }

    @Override
    public void reload() {
        // A unit system of 1 selects the storage-capacity header keyed _En, and any other value
        // selects the _SI key; the other seven headers are the same in both branches, and
        // DynamicCanopyTable finds its columns by these exact texts.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{hms.S.getText("Global_DynamicCanopy_Subbasin"),
                    hms.S.getText("Global_DynamicCanopy_InitialCanopy"),
                    hms.S.getText("Global_DynamicCanopy_CanopyStore_En"),
                    hms.S.getText("Global_DynamicCanopy_DataMethod"),
                    hms.S.getText("Global_DynamicCanopy_MethodGage"),
                    hms.S.getText("Global_DynamicCanopy_MethodGrid"),
                    hms.S.getText("CSM_Simultaneous_L"),
                    hms.S.getText("Global_DynamicCanopy_Uptake")};
        } else {
            columnNames = new String[]{hms.S.getText("Global_DynamicCanopy_Subbasin"),
                    hms.S.getText("Global_DynamicCanopy_InitialCanopy"),
                    hms.S.getText("Global_DynamicCanopy_CanopyStore_SI"),
                    hms.S.getText("Global_DynamicCanopy_DataMethod"),
                    hms.S.getText("Global_DynamicCanopy_MethodGage"),
                    hms.S.getText("Global_DynamicCanopy_MethodGrid"),
                    hms.S.getText("CSM_Simultaneous_L"),
                    hms.S.getText("Global_DynamicCanopy_Uptake")};
        }
        // Every column is typed String, so the table falls back to string renderers and editors
        // unless the panel installs others.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Headers and column classes are replaced before the parent reload runs.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Only the two storage parameters are listed, by parameter label rather than by header
        // text.
        return new ArrayList<>(Arrays.asList(hms.model.basin.canopy.CanopyParameter3.INITIAL_STORAGE.getLabel(false),
                hms.model.basin.canopy.InterceptionParameter.STORAGE_CAPACITY.getLabel(false)));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        CanopyParameters canopyParameters = (CanopyParameters) items.get(rowIndex);
        if (0 == columnIndex) {
            return canopyParameters.getName();
        }
        if (1 == columnIndex) {
            return canopyParameters.getInitialStorage();
        }
        if (2 == columnIndex) {
            return canopyParameters.getMaximumStorage();
        }
        if (3 == columnIndex) {
            return canopyParameters.getCropMethod();
        }
        if (4 == columnIndex) {
            // A gage name is shown only for time-series data, so a row switched to grid data shows
            // an empty gage cell instead of its old gage.
            if (hms.model.basin.canopy.CropCoefficientType.TIME_SERIES.equals(canopyParameters.getCanopyDataType())) {
                return canopyParameters.getGageName();
            } else {
                return "";
            }
        }
        if (5 == columnIndex) {
            if (hms.model.basin.canopy.CropCoefficientType.VARIABLE_GRID.equals(canopyParameters.getCanopyDataType())) {
                return canopyParameters.getGridName();
            } else {
                return "";
            }
        }
        if (6 == columnIndex) {
            return canopyParameters.getSimultaneousMethod();
        }
        if (7 == columnIndex) {
            return canopyParameters.getUptakeMethod();
        }
        // Indexes past 7 have no column and yield null.
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        CanopyParameters canopyParameters = (CanopyParameters) items.get(rowIndex);
        // Column 0 has no branch, so writes to the name column are ignored.
        if (1 == columnIndex) {
            canopyParameters.setInitialStorage((String) value);
        } else if (2 == columnIndex) {
            canopyParameters.setMaximumStorage((String) value);
        } else if (3 == columnIndex) {
            canopyParameters.setCropMethod((String) value);
        } else if (4 == columnIndex) {
            canopyParameters.setGageName((String) value);
        } else if (5 == columnIndex) {
            canopyParameters.setGridName((String) value);
        } else if (6 == columnIndex) {
            // Column 6 accepts either a Boolean, passed to setSimultaneous, or a String method
            // name passed to setSimultaneousMethod.
            if (value instanceof Boolean) {
                canopyParameters.setSimultaneous(((Boolean) value));
            } else {
                canopyParameters.setSimultaneousMethod((String) value);
            }
        } else if (7 == columnIndex) {
            canopyParameters.setUptakeMethod((String) value);
        }
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        CanopyParameters canopyParameters = (CanopyParameters) items.get(rowIndex);
        // The name column is never flagged as modified, and indexes past 7 report false.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return canopyParameters.isInitialStorageModified();
        } else if (2 == columnIndex) {
            return canopyParameters.isMaximumStorageModified();
        } else if (3 == columnIndex) {
            return canopyParameters.isCropMethodInvalid();
        } else if (4 == columnIndex) {
            return canopyParameters.isGageNameModified();
        } else if (5 == columnIndex) {
            return canopyParameters.isGridNameModified();
        } else if (6 == columnIndex) {
            return canopyParameters.isSimultaneousMethodModified();
        } else if (7 == columnIndex) {
            return canopyParameters.isUptakeMethodModified();
        }

        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        CanopyParameters canopyParameters = (CanopyParameters) items.get(rowIndex);
        // Gage and grid cells follow the same data-type test as getValueAt; for example a
        // TIME_SERIES row can edit column 4 but not column 5.
        if (columnIndex == 4) {
            return hms.model.basin.canopy.CropCoefficientType.TIME_SERIES.equals(canopyParameters.getCanopyDataType());
        } else if (columnIndex == 5) {
            return hms.model.basin.canopy.CropCoefficientType.VARIABLE_GRID.equals(canopyParameters.getCanopyDataType());
        }

        // Apart from those two, only the name column is read-only.
        return columnIndex != 0;
    }
}
