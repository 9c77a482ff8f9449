/*
 * Table model for lag-graph rows whose graph uses the SPECIFIED lag method. It has four String
 * columns: subbasin, table, method and lag. Rows are filtered out of the inherited items list on
 * every call, so a row index counts only the filtered rows, not all items. Reads and edits go to
 * the LagRow getters and setters, modified-cell checks go to its is...Changed methods, and column
 * 0 is read-only.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SGraphTableModel2 extends TableModelBase {
    /**
     * Static so SGraphTablePanel can find the same columns by their title text.
     */
    static final String subbasinColumn = Messages.getText("Global_SGraph_Subbasin");
    static final String tableColumn = Messages.getText("Global_SGraph_Table");
    static final String methodColumn =  Messages.getText("Global_SGraph_Method");

    SGraphTableModel2(final ComputationBuilder data) {
        super(data);
    }

    @Override
    void reload() {
        // Column names and classes are rebuilt and items emptied before the inherited reload runs.
        // The lag title is read from Messages here rather than held in a constant.
        columnNames = new String[]{subbasinColumn, tableColumn, methodColumn, Messages.getText("Global_SGraph_Lag")};
        items.clear();
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Reports only the lag parameter's label.
        return new ArrayList<>(Collections.singletonList(SGraphParameter.LAG.getLabel(false)));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // rowIndex refers to the filtered list, so the same index can name a different LagRow once
        // a graph's lag method changes.
        final LagRow item = getSpecifiedRows().get(rowIndex);
        // Column 0 (subbasin) has no branch, so edits to it are ignored, consistent with
        // isCellEditable.
        if (1 == columnIndex) {
            item.setGraphName((String)aValue);
        } else if (2 == columnIndex) {
            item.setGraphMethod((String)aValue);
        } else if (3 == columnIndex) {
            item.setLag((String)aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final LagRow dataModel = getSpecifiedRows().get(rowIndex);
        if (0 == columnIndex) {
            return dataModel.getName();
        } else if (1 == columnIndex) {
            return dataModel.getGraphName();
        } else if (2 == columnIndex) {
            return dataModel.getGraphMethod();
        } else if (3 == columnIndex) {
            return dataModel.getLag();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        final LagRow item = getSpecifiedRows().get(rowIndex);
        if (0 == columnIndex) {
            return false;
        }
        if (1 == columnIndex) {
            return item.isGraphNameChanged();
        }
        if (2 == columnIndex) {
            return item.isGraphMethodChanged();
        }
        if (3 == columnIndex) {
            return item.isLagChanged();
        }
        // Columns beyond the four known ones report as modified.
        return true;
    }

    @Override
    public int getRowCount() {
        return getSpecifiedRows().size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0;
    }

    /**
     * Rebuilt from items on each call, which makes every cell access linear in the item count. For
     * example, items [A specified, B other method, C specified] give the rows [A, C], so row 1 is
     * C.
     */
    private List<LagRow> getSpecifiedRows() {
        final List<LagRow> out = new ArrayList<>();
        for (ElementView item : items) {
            if (item instanceof LagRow) {
                final LagRow lagRow = (LagRow) item;
                if (lagRow.getGraph().getLagMethod().equals(SGraphLagMethod.SPECIFIED)) {
                    out.add(lagRow);
                }
            }
        }
        return out;
    }
}
