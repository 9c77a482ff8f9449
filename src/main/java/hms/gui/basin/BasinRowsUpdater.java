/*
 * Runs as a queued task to copy a list of nodes into a basin panel's existing table without
 * rebuilding it. It first grows or shrinks the table so its row count matches the list. It then
 * writes each node's name and latitude into the model, setting both the shown value and the cached
 * value so the two stay equal. The panel's mode decides the layout: mode 0 fills degree, minute
 * and second text in columns 1 to 3, and mode 1 fills decimal degrees in column 1.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.table.editor.CachedTableModel;
import hms.model.met.gridded.IdwNode;

import java.util.List;

class BasinRowsUpdater implements Runnable {
    /**
     * Nodes to show; each element is cast to IdwNode, and its position in the list decides the row
     * it is written to.
     */
    final List rows;
    final BasinPanel4 owner;

    BasinRowsUpdater(BasinPanel4 owner, List rows) {
        this.owner = owner;
        this.rows = rows;
    }

    @Override
    public void run() {
        // A panel disposed before this queued task runs is left untouched.
        if (!this.owner.disposed) {
            int rowCount = this.owner.table.getRowCount();
            int size = this.rows.size();
            // Example: with 5 table rows and 3 nodes, 2 rows are removed; with 3 rows and 5 nodes,
            // 2 are added. Either way every index written in the loop below exists.
            if (rowCount < size) {
                this.owner.table.addRows(size - rowCount);
            } else if (rowCount > size) {
                this.owner.table.removeRows(rowCount - size);
            }

            CachedTableModel tableModel = (CachedTableModel)this.owner.table.getModel();

            for(int row = 0; row < size; ++row) {
                IdwNode node = (IdwNode)this.rows.get(row);
                // Column 0 always gets the node name, whatever the mode.
                tableModel.setValueAt(node.getNodeName(), row, 0);
                tableModel.setCachedValue(node.getNodeName(), row, 0);
                CoordinateValue coordinate = node.getLatitude();
                // Mode 0 needs the four-column layout. A null or unset latitude blanks all three
                // coordinate columns, and any part whose text is null or empty is written as an
                // empty string.
                if (this.owner.mode == 0) {
                    if (coordinate != null && coordinate.isSet()) {
                        if (coordinate.getDegreesText() != null && coordinate.getDegreesText().length() > 0) {
                            tableModel.setValueAt(coordinate.getDegreesText(), row, 1);
                            tableModel.setCachedValue(coordinate.getDegreesText(), row, 1);
                        } else {
                            tableModel.setValueAt("", row, 1);
                            tableModel.setCachedValue("", row, 1);
                        }

                        if (coordinate.getMinutesText() != null && coordinate.getMinutesText().length() > 0) {
                            tableModel.setValueAt(coordinate.getMinutesText(), row, 2);
                            tableModel.setCachedValue(coordinate.getMinutesText(), row, 2);
                        } else {
                            tableModel.setValueAt("", row, 2);
                            tableModel.setCachedValue("", row, 2);
                        }

                        if (coordinate.getSecondsText() != null && coordinate.getSecondsText().length() > 0) {
                            tableModel.setValueAt(coordinate.getSecondsText(), row, 3);
                            tableModel.setCachedValue(coordinate.getSecondsText(), row, 3);
                        } else {
                            tableModel.setValueAt("", row, 3);
                            tableModel.setCachedValue("", row, 3);
                        }
                    } else {
                        tableModel.setValueAt("", row, 1);
                        tableModel.setCachedValue("", row, 1);
                        tableModel.setValueAt("", row, 2);
                        tableModel.setCachedValue("", row, 2);
                        tableModel.setValueAt("", row, 3);
                        tableModel.setCachedValue("", row, 3);
                    }
                } else if (this.owner.mode == 1) {
                    if (coordinate != null && coordinate.isSet()) {
                        double decimalDegrees = coordinate.getDecimalDegrees();
                        ParameterValue value = new ParameterValue();
                        value.setValue(decimalDegrees, 5);
                        tableModel.setValueAt(value.toString(), row, 1);
                        tableModel.setCachedValue(value.toString(), row, 1);
                    } else {
                        tableModel.setValueAt("", row, 1);
                        tableModel.setCachedValue("", row, 1);
                    }
                }
            }

        }
    }
}
