/*
 * Table model for Snyder rows whose transform uses the STANDARD method. Its four String columns
 * are subbasin, method, lag time and peaking coefficient. Rows are filtered from the inherited
 * items list on each call, so indexes count only standard rows. Cell reads, edits and modified
 * checks go to the matching SnyderRow members, and column 0 is read-only.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SnyderTableModel2 extends TableModelBase {
    /**
     * Static so SnyderPanel can find these columns by the same title text.
     */
    static final String subbasinColumn = Messages.getText("Global_Snyder_Subbasin");
    static final String methodColumn = Messages.getText("Global_Snyder_Method");

    SnyderTableModel2(final ComputationBuilder data) {
        super(data);
    }

    @Override
    public void reload() {
        // Unlike the lag-graph model, items is not cleared here before the inherited reload.
        columnNames = new String[]{subbasinColumn, methodColumn,
                Messages.getText("Global_Snyder_LagTime"), Messages.getText("Global_Snyder_PeakingCoefficient")};
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists the Tp and Cp labels, which SnyderRow.setAttribute accepts.
        return new ArrayList<>(Arrays.asList(SnyderParameter.TP.getLabel(false), SnyderParameter.CP.getLabel(false)));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final SnyderRow item = getStandardRows().get(rowIndex);
        if (1 == columnIndex) {
            // String.valueOf turns a null value into the text "null" rather than throwing.
            item.setSnyderMethod(String.valueOf(aValue));
        } else if (2 == columnIndex) {
            item.setLagTime(String.valueOf(aValue));
        } else if (3 == columnIndex) {
            item.setFlowpathSlope(String.valueOf(aValue));
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final SnyderRow item = getStandardRows().get(rowIndex);
        if (0 == columnIndex) {
            return item.getName();
        } else if (1 == columnIndex) {
            return item.getSnyderMethod();
        } else if (2 == columnIndex) {
            return item.getLagTime();
        } else if (3 == columnIndex) {
            return item.getFlowpathSlope();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        final SnyderRow item = getStandardRows().get(rowIndex);
        if (0 == columnIndex) {
            return false;
        }
        if (1 == columnIndex) {
            return item.isSnyderMethodModified();
        }
        if (2 == columnIndex) {
            return item.hasLagTimeChanged();
        }
        if (3 == columnIndex) {
            return item.hasFlowpathSlopeChanged();
        }
        // Any column past the four known ones reports as modified.
        return true;
    }

    @Override
    public int getRowCount() {
        return getStandardRows().size();
    }

    /**
     * Rebuilt on every call. For example, items [X standard, Y non-standard, Z standard] give the
     * rows [X, Z], so row 1 is Z.
     */
    private List<SnyderRow> getStandardRows() {
        final List<SnyderRow> standardRows = new ArrayList<>();
        for (ElementView item : items) {
            if (item instanceof SnyderRow) {
                final SnyderRow snyderRow = (SnyderRow) item;
                if (snyderRow.getModel().getMethod().equals(SnyderMethod.STANDARD)) {
                    standardRows.add(snyderRow);
                }
            }
        }

        return standardRows;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0;
    }
}
