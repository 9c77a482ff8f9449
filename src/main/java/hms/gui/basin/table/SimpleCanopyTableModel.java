/*
 * Table model for canopy rows, each a LossParamsItem. reload chooses the headers by unit system
 * and marks every column as String. getValueAt and setValueAt map column indexes 0 to 7 onto the
 * item's getters and setters, and isCellModified reports per-cell edits. isCellEditable locks the
 * name column and whichever of percent or depth the row's method excludes. getColumnNames returns
 * parameter labels, not the headers.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyParameter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleCanopyTableModel extends AbstractErosionRows {
    SimpleCanopyTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // unit system 1 uses the English unit labels, anything else the SI labels
        if (basinManager.getUnitSystem() == 1) {
            // The order fixes the indexes used below: 0 name, 1 method, 2 percent, 3 depth, 4
            // capacity, 5 crop coefficient, 6 evapotranspiration, 7 uptake. Only the depth and
            // capacity headers differ between unit systems.
            String[] columnNames = {
                    Messages.getString("Global_SimpleCanopy_Subbasin"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyMethod"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyPercent"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyDepth_En"),
                    Messages.getString("Global_SimpleCanopy_CanopyStore_En"),
                    Messages.getString("Global_SimpleCanopy_CropCoef"),
                    Messages.getString("Global_SimpleCanopy_Evapotranspiration"),
                    Messages.getString("Global_SimpleCanopy_Uptake")
            };
            this.columnNames = columnNames;
        } else {
            String[] columnNames = {
                    Messages.getString("Global_SimpleCanopy_Subbasin"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyMethod"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyPercent"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyDepth_SI"),
                    Messages.getString("Global_SimpleCanopy_CanopyStore_SI"),
                    Messages.getString("Global_SimpleCanopy_CropCoef"),
                    Messages.getString("Global_SimpleCanopy_Evapotranspiration"),
                    Messages.getString("Global_SimpleCanopy_Uptake")
            };
            this.columnNames = columnNames;
        }

        // Sized from the chosen array, eight entries either way, and filled with String because
        // every cell is edited as text.
        this.columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Called only after both arrays are replaced.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Four CanopyParameter2 labels in percent, depth, capacity and crop-coefficient order; the
        // method, evapotranspiration and uptake columns have no entry.
        return new ArrayList<>(Arrays.asList(
                CanopyParameter2.INITIAL_STORAGE_PERCENT.getLabel(false),
                CanopyParameter2.INITIAL_STORAGE_DEPTH.getLabel(false),
                CanopyParameter2.STORAGE_CAPACITY.getLabel(false),
                CanopyParameter2.CROP_COEFFICIENT.getLabel(false)
        ));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every row must be a LossParamsItem, or this cast throws ClassCastException.
        final LossParamsItem item = (LossParamsItem) items.get(rowIndex);
        if (0 == columnIndex) {
            return item.getName();
        } else if (1 == columnIndex) {
            return item.getInitialStorageMethod();
        } else if (2 == columnIndex) {
            return item.getInitialStoragePercent();
        } else if (3 == columnIndex) {
            return item.getInitialStorageDepth();
        } else if (4 == columnIndex) {
            return item.getMaximumStorage();
        } else if (5 == columnIndex) {
            return item.getCropCoefficient();
        } else if (6 == columnIndex) {
            return item.getSimultaneousPrecipEt();
        } else if (7 == columnIndex) {
            return item.getUptakeMethod();
        } else {
            // Any index outside 0 to 7 yields null.
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final LossParamsItem item = (LossParamsItem) items.get(rowIndex);
        // Column 0 and indexes above 7 are ignored, and every accepted value is cast to String.
        if (1 == columnIndex) {
            item.setInitialStorageMethod((String) aValue);
        } else if (2 == columnIndex) {
            item.setInitialStoragePercent((String) aValue);
        } else if (3 == columnIndex) {
            item.setInitialStorageDepth((String) aValue);
        } else if (4 == columnIndex) {
            item.setMaximumStorage((String) aValue);
        } else if (5 == columnIndex) {
            item.setCropCoefficient((String) aValue);
        } else if (6 == columnIndex) {
            item.setSimultaneousPrecipEt((String) aValue);
        } else if (7 == columnIndex) {
            item.setUptakeMethod((String) aValue);
        }

    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        final LossParamsItem item = (LossParamsItem) items.get(rowIndex);
        if (0 == columnIndex) {
            // The subbasin name is never reported as modified.
            return false;
        } else if (1 == columnIndex) {
            return item.isInitialStorageMethodModified();
        } else if (2 == columnIndex) {
            return item.isInitialStoragePercentModified();
        } else if (3 == columnIndex) {
            return item.isInitialStorageDepthModified();
        } else if (4 == columnIndex) {
            return item.isMaximumStorageModified();
        } else if (5 == columnIndex) {
            return item.isCropCoefficientModified();
        } else if (6 == columnIndex) {
            return item.isSimultaneousPrecipEtModified();
        } else if (7 == columnIndex) {
            return item.isUptakeMethodModified();
        } else {
            return false;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }
        final LossParamsItem item = (LossParamsItem) items.get(rowIndex);
        // A row whose method equals the PERCENT display string locks column 3 (depth) only. One
        // equal to the DEPTH display string locks column 2 (percent) only. Any other method string
        // leaves columns 1 to 7 editable.
        if (item.getInitialStorageMethod().equals(CanopyInitialMethod.PERCENT.getDisplayString())) {
            return columnIndex != 3;
        } else if (item.getInitialStorageMethod().equals(CanopyInitialMethod.DEPTH.getDisplayString())) {
            return columnIndex != 2;
        } else {
            return true;
        }
    }

}
