/*
 * Table model for the ModClark transform table, with one ModClarkElement per row and seven string
 * columns: subbasin, method, time of concentration, storage coefficient, index excess,
 * concentration curve and storage curve. Column indices route reads, writes and modification
 * checks to the matching element accessors, and only the subbasin name is read-only. The index
 * excess header depends on the basin's unit system, and the model reports VARIABLE as its Clark
 * method type.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkParameterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModClarkModel extends BasinTableModel4 {
    ModClarkModel(final ComputationBuilder context) {
        super(context);
    }

    @Override
    ClarkMethodType getClarkMethodType() {
        return ClarkMethodType.VARIABLE;
    }

    @Override
    void reload() {
        // Unit system 1 picks the _US index excess header and any other value picks the _SI one;
        // the other six headers are identical.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getText("Global_ModClark_Subbasin"), Messages.getText("Global_ModClark_Method"), Messages.getText("Global_ModClark_TC"), Messages.getText("Global_ModClark_StorageK"), Messages.getText("Global_ModClark_IndexExcess_US"), Messages.getText("Global_ModClark_ConcentrationCurve"), Messages.getText("Global_ModClark_StorageCurve")};
        } else {
            columnNames = new String[]{Messages.getText("Global_ModClark_Subbasin"), Messages.getText("Global_ModClark_Method"), Messages.getText("Global_ModClark_TC"), Messages.getText("Global_ModClark_StorageK"), Messages.getText("Global_ModClark_IndexExcess_SI"), Messages.getText("Global_ModClark_ConcentrationCurve"), Messages.getText("Global_ModClark_StorageCurve")};
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists only the time of concentration and R labels, not every editable column.
        return new ArrayList<>(Arrays.asList(ModClarkParameterType.TC.getLabel(false), ModClarkParameterType.R.getLabel(false)));
    }

    public void setValueAt(final Object value, final int row, final int column) {
        // Rows are read straight from items and cast, so every item must be a ModClarkElement.
        final ModClarkElement element = (ModClarkElement) items.get(row);
        if (1 == column) {
            // Values are cast to String, so editors must supply text.
            element.setClarkMethod((String) value);
        } else if (2 == column) {
            element.setTimeOfConcentration((String) value);
        } else if (3 == column) {
            element.setStorageCoefficient((String) value);
        } else if (4 == column) {
            element.setIndexExcess((String) value);
        } else if (5 == column) {
            element.setConcentrationCurve((String) value);
        } else if (6 == column) {
            element.setStorageCurve((String) value);
        }
    }

    public Object getValueAt(final int row, final int column) {
        final ModClarkElement element = (ModClarkElement) items.get(row);
        if (0 == column) {
            return element.getName();
        }
        if (1 == column) {
            return element.getClarkMethod();
        }
        if (2 == column) {
            return element.getTimeOfConcentration();
        }
        if (3 == column) {
            return element.getStorageCoefficient();
        }
        if (4 == column) {
            return element.getIndexExcess();
        }
        if (5 == column) {
            return element.getConcentrationCurve();
        }
        if (6 == column) {
            return element.getStorageCurve();
        }

        return null;
    }

    public boolean isCellModified(final int row, final int column) {
        final ModClarkElement element = (ModClarkElement) items.get(row);
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return element.isClarkMethodModified();
        }
        if (2 == column) {
            return element.isTimeOfConcentrationModified();
        }
        if (3 == column) {
            return element.isStorageCoefficientModified();
        }
        if (4 == column) {
            return element.isIndexExcessModified();
        }
        if (5 == column) {
            return element.isConcentrationCurveModified();
        }
        if (6 == column) {
            return element.isStorageCurveModified();
        }

        // Unknown columns report as modified, while the subbasin column never does.
        return true;
    }

    public boolean isCellEditable(final int row, final int column) {
        return 0 != column;
    }

}
