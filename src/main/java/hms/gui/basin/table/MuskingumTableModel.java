/*
 * Exposes Muskingum reach objects as a six-column table: reach name, initial-condition type,
 * initial discharge, K, X and number of steps. reload rebuilds the headers for the basin's unit
 * system and then delegates to the superclass. getValueAt and setValueAt map column indices to
 * reach getters and setters, and isCellModified reports per-field change flags. The
 * initial-discharge cell is read through isCellEditable, which inspects the initial-type cell, so
 * those two methods depend on the same column layout.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.IntValue;
import hms.model.basin.routing.MuskingumParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table Model for the muskingum reaches.
 */
public class MuskingumTableModel extends RowTableModel {

    /**
    * Constructor.
    *
    * @param context parent data
    */
    MuskingumTableModel(final ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // 1 == english
        if (basinManager.getUnitSystem() == 1) {
            // Unit system 1 picks the English discharge header and every other value picks SI. The
            // order here defines the column indices used by every accessor below.
            columnNames = new String[] {
                Messages.getText("Global_Muskingum_Reach"),
                Messages.getText("Global_Muskingum_InitialType"),
                Messages.getText("Global_Muskingum_InitialDischarge_EN"),
                Messages.getText("Global_Muskingum_K"),
                Messages.getText("Global_Muskingum_X"),
                Messages.getText("Global_Muskingum_Steps")
            };
        } else {
            columnNames = new String[] {
                Messages.getText("Global_Muskingum_Reach"),
                Messages.getText("Global_Muskingum_InitialType"),
                Messages.getText("Global_Muskingum_InitialDischarge_SI"),
                Messages.getText("Global_Muskingum_K"),
                Messages.getText("Global_Muskingum_X"),
                Messages.getText("Global_Muskingum_Steps")
            };
        }
        // Every column is declared as String, including the steps column, whose value getValueAt
        // returns as an IntValue.
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Headers and classes are assigned first so the superclass reload sees the names for the
        // current unit system.
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        boolean labelOnly = false;
        // These are four parameter labels, not the six table headers: the reach and initial-type
        // columns have no entry here.
        return new ArrayList<>(Arrays.asList(
                MuskingumParameter.INITIAL_OUTFLOW.getLabel(labelOnly),
                MuskingumParameter.MUSK_K.getLabel(labelOnly),
                MuskingumParameter.MUSK_X.getLabel(labelOnly),
                MuskingumParameter.NUMBER_STEPS.getLabel(labelOnly)
        ));
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {

        // Rows are cast to MuskingumReachModel, so an item of any other type throws
        // ClassCastException.
        MuskingumReachModel reach = (MuskingumReachModel) items.get(rowIndex);

        if (0 == columnIndex) {
          return reach.getName();
        }

        switch (columnIndex) {
            case 1: // initial Type
                return reach.getInitialType();
            case 2: // initial outflow
                // When the initial type matches the discharge-equals-inflow text, the cell is
                // locked and shows as blank. isCellEditable only reads column 1, so this call
                // never recurses back into column 2.
                return isCellEditable(rowIndex, columnIndex) ?
                    reach.getInitialOutflow() : null;
            case 3: // muskingum k
                return reach.getMuskingumK();
            case 4: // muskingum x
                return reach.getMuskingumX();
            case 5: // sub-reaches
                // Sub-reaches are stored as text. For example, "3" becomes IntValue 3 and an empty
                // string becomes null. Non-numeric text makes Integer.valueOf throw
                // NumberFormatException.
                return reach.getSubReaches().isEmpty() ?
                        null : new IntValue(Integer.valueOf(reach.getSubReaches()));
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        MuskingumReachModel reach = (MuskingumReachModel) items.get(rowIndex);
        // Every value is stored through String.valueOf, so a null value becomes the text "null".
        // Column 0 and unknown indices are ignored, and editability is not rechecked here.
        if (1 == columnIndex) {
            reach.setInitialType(String.valueOf(aValue));
        } else if (2 == columnIndex) {
            reach.setInitialOutflow(String.valueOf(aValue));
        } else if (3 == columnIndex) {
            reach.setMuskingumK(String.valueOf(aValue));
        } else if (4 == columnIndex) {
            reach.setMuskingumX(String.valueOf(aValue));
        } else if (5 == columnIndex) {
            reach.setSubReaches(String.valueOf(aValue));
        }
    }

    @Override
    public boolean isCellModified(final int rowIndex, final int columnIndex) {
        MuskingumReachModel reach = (MuskingumReachModel) items.get(rowIndex);
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            return reach.isInitialTypeChanged();
        } else if (2 == columnIndex) {
            return reach.isInitialOutflowChanged();
        } else if (3 == columnIndex) {
            return reach.isMuskingumKChanged();
        } else if (4 == columnIndex) {
            return reach.isMuskingumXChanged();
        } else if (5 == columnIndex) {
            return reach.isSubReachesChanged();
        } else {
            return false;
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the reach name column is read-only by default.
        boolean cellEdit = columnIndex != 0;
        // set initial flow field
        if (columnIndex == 2) {
            Object valueAt = getValueAt(rowIndex, 1);
            // The comparison ignores case and uses the text of the
            // Global_KWave_Initial_DischargeEqualInflow message. A null initial type leaves the
            // discharge cell editable.
            if (valueAt != null && valueAt.toString()
                .equalsIgnoreCase(Messages.getText("Global_KWave_Initial_DischargeEqualInflow"))) {
                cellEdit = false;
            }
        }
        return cellEdit;
    }
}
