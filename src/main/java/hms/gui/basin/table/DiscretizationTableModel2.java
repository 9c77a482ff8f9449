/*
 * Table model for the discretization rows, with three text columns: subbasin, file and connection
 * count. Every cell is read-only and none is ever reported as modified.
 */
package hms.gui.basin.table;

import hms.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DiscretizationTableModel2 extends BasinElementTableModel {

    DiscretizationTableModel2(final ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // The names and classes are filled in before super.reload() runs.
        columnNames = new String[]{
                Messages.getText("Global_Discretization_Subbasin"),
                Messages.getText("Global_Discretization_File"),
                Messages.getText("Global_Unstructured_Connections")
        };

        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Empty; the headers come from columnNames instead.
        return Collections.emptyList();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Each row must be a DiscretizationRowModel for the cast. The column indexes follow the
        // order of columnNames, and any other index returns null.
        final DiscretizationRowModel currentRow = (DiscretizationRowModel) items.get(rowIndex);
        if (0 == columnIndex) {
            return currentRow.getName();
        } else if (1 == columnIndex) {
            return currentRow.getPathToFile();
        } else if (2 == columnIndex) {
            return currentRow.getNumberOfConnections();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public boolean isCellModified(final int rowIndex, final int columnIndex) {
        return false;
    }
}
