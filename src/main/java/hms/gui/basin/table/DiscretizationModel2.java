/*
 * Table model for the discretization table, with four string columns: subbasin name, file,
 * projection and cell size, one DiscretizationItem per row. Only the projection and cell size
 * columns accept edits, which go through the item's text setters. Modification flags come from the
 * item's comparison with its subbasin's stored data source.
 */
package hms.gui.basin.table;

import hms.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DiscretizationModel2 extends BasinElementTableModel {

    DiscretizationModel2(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // These header texts are also the identifiers DiscretizationTable uses to look up columns,
        // so both must stay in step.
        columnNames = new String[]{
                Messages.getText("Global_Discretization_Subbasin"),
                Messages.getText("Global_Discretization_File"),
                Messages.getText("Global_Structured_Projection"),
                Messages.getText("Global_Structured_CellSize"),
        };
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Returns no parameter names for this table.
        return Collections.emptyList();
    }

    public void setValueAt(Object value, int row, int column) {
        final DiscretizationItem item = (DiscretizationItem) items.get(row);
        if (2 == column) {
            // The value is cast to String, so an editor that supplies another type throws
            // ClassCastException.
            item.setEpsgText((String) value);
        } else if (3 == column) {
            item.setCellSizeText((String) value);
        }
    }

    public Object getValueAt(int row, int column) {
        final DiscretizationItem item = (DiscretizationItem) items.get(row);
        if (0 == column) {
            return item.getName();
        }
        if (1 == column) {
            return item.getFileName();
        }
        if (2 == column) {
            return item.getEpsgText();
        }
        if (3 == column) {
            return item.getCellSizeText();
        }

        return null;
    }

    public boolean isCellModified(int row, int column) {
        final DiscretizationItem item = (DiscretizationItem) items.get(row);
        if (0 == column || 1 == column) {
            return false;
        }
        if (2 == column) {
            return item.hasEpsgChanged();
        }
        if (3 == column) {
            return item.hasCellSizeChanged();
        }
        // Column indices past the fourth report as modified.
        return true;
    }
    
    public boolean isCellEditable(int row, int column) {
        return column != 0 && column != 1;
    }
    
}
