/*
 * Presents one row per subbasin for the linear deficit and constant loss method as a six-column
 * string table: a subbasin name column followed by five parameter columns. reload builds the
 * headers as two lists, the name header and the parameter headers, which DeficitTableView later
 * reads to pick renderers and editors, then joins them into columnNames. Cells map by index onto
 * LinDeficitConstantRow getters, setters and modified checks, which compare the row's text with
 * the loss method's current value.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.LinearDeficitParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for the linear deficit and constant method.
 */
public class LinDeficitConstantTableModel extends AbstractBasinTableModel {
    /** Subbasin name column. */
    private List<String> subbasinNames;
    /** Parameter columns. */
    private List<String> columnNames2;

    /**
     * Constructs a table model with initial sizes and content.
     *
     * @param builder the build construction object
     */
    LinDeficitConstantTableModel(final ComputationBuilder builder) {
        super(builder);
    }

    /**{@inheritDoc} */
    @Override
    public void reload() {
        // Kept as its own list so the view can look up the name column by header; this list and
        // columnNames2 stay null until the first reload.
        subbasinNames = new ArrayList<>(List.of(Messages.getString("Global_LinDeficitConstant_Subbasin")));
        // Unit system 1 selects the _En keys for the first three headers and any other value
        // selects the _SI keys; decay factor and percent impervious use one key either way.
        if (basinManager.getUnitSystem() == 1) {
            columnNames2 = Arrays.asList(
                Messages.getString("Global_LinDeficitConstant_Initial_En"),
                Messages.getString("Global_LinDeficitConstant_Max_En"),
                Messages.getString("Global_LinDeficitConstant_Constant_En"),
                Messages.getString("Global_LinDeficitConstant_Decay"),
                Messages.getString("Global_LinDeficitConstant_Impervious"));
        } else {
            columnNames2 = Arrays.asList(
                Messages.getString("Global_LinDeficitConstant_Initial_SI"),
                Messages.getString("Global_LinDeficitConstant_Max_SI"),
                Messages.getString("Global_LinDeficitConstant_Constant_SI"),
                Messages.getString("Global_LinDeficitConstant_Decay"),
                Messages.getString("Global_LinDeficitConstant_Impervious"));
        }
        // With one name header and five parameters the array has 6 slots: the first loop fills
        // index 0 and the second fills 1 to 5 from columnNames2.get(i - 1).
        columnNames = new String[columnNames2.size() + subbasinNames.size()];
        for (int i = 0; i < subbasinNames.size(); i++) {
            columnNames[i] = subbasinNames.get(i);
        }
        for (int i = subbasinNames.size(); i < columnNames.length; i++) {
            columnNames[i] = columnNames2.get(i - subbasinNames.size());
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Called after columnNames and columnClasses are set, so the parent reload sees this
        // call's headers.
        super.reload();
    }

    /**
     * Retrieves the items managed by the class.
     * @return items without the subbasin name
     */
    List<String> getParameterColumnNames() {
        // Returns the field itself, a fixed-size list from Arrays.asList, so callers may read or
        // replace elements but not add or remove them.
        return columnNames2;
    }

    /**
     * Retrieves the subbasin name column headers.
     * @return the subbasin name column
    */
    List<String> getSubbasinColumnNames() {
        return subbasinNames;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCellModified(final int rowIndex, final int columnIndex) {
        final LinDeficitConstantRow row = (LinDeficitConstantRow) items.get(rowIndex);
        // Column 0 and unknown columns report unmodified; columns 1 to 5 compare the row's text
        // with the method's current toString value.
        if (0 == columnIndex) {
            //subbasin name
        } else if (1 == columnIndex) {
            return row.isInitialDeficitModified();
        } else if (2 == columnIndex) {
            return row.isMaxDeficitModified();
        } else if (3 == columnIndex) {
            return row.isConstantLossRateModified();
        } else if (4 == columnIndex) {
            return row.isDecayFactorModified();
        } else if (5 == columnIndex) {
            return row.isPercentImperviousModified();
        }
        return false;
    }
    /** {@inheritDoc} */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return !(columnIndex == 0);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getColumnNames() {
        // These five labels are the same keys LinDeficitConstantRow.setAttribute matches, in the
        // order of columns 1 to 5; a new list is built each call.
        return new ArrayList<>(Arrays.asList(
            LinearDeficitParameter.INITIAL_DEFICIT.getLabel(false),
            LinearDeficitParameter.MAXIMUM_DEFICIT.getLabel(false),
            LinearDeficitParameter.PERCOLATION_RATE.getLabel(false),
            LinearDeficitParameter.DECAY_FACTOR.getLabel(false),
            LinearDeficitParameter.PERCENT_IMPERVIOUS.getLabel(false)));
    }
    /** {@inheritDoc} */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final LinDeficitConstantRow row = (LinDeficitConstantRow) items.get(rowIndex);
        if (0 == columnIndex) {
            return row.getName();
        } else if (1 == columnIndex) {
            return row.getInitialDeficit();
        } else if (2 == columnIndex) {
            return row.getMaxDeficit();
        } else if (3 == columnIndex) {
            return row.getConstantLossRate();
        } else if (4 == columnIndex) {
            return row.getDecayFactor();
        } else if (5 == columnIndex) {
            return row.getPercentImpervious();
        }
        return null;
    }
    /** {@inheritDoc} */
    @Override
    public void setValueAt(final Object value, final int rowIndex,
                           final int columnIndex) {
        final LinDeficitConstantRow row = (LinDeficitConstantRow) items.get(rowIndex);
        // Column 0 is skipped; each row setter fires a property change, such as initialDeficit,
        // carrying the old and new text.
        if (1 == columnIndex) {
            row.setInitialDeficit((String) value);
        } else if (2 == columnIndex) {
            row.setMaxDeficit((String) value);
        } else if (3 == columnIndex) {
            row.setConstantLossRate((String) value);
        } else if (4 == columnIndex) {
            row.setDecayFactor((String) value);
        } else if (5 == columnIndex) {
            row.setPercentImperviousArea((String) value);
        }
    }
}
