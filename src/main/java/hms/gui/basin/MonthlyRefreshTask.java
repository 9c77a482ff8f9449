/*
 * Refreshes the monthly table's second column, index 1, after the panel's user distribution names
 * may have changed. It gives that column a new combo box editor over the current names, then
 * resets each of rows 0 to 11 whose value is not among those names to the first name. Nothing is
 * done once the panel is disposed.
 */
package hms.gui.basin;

import java.util.Vector;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import javax.swing.table.TableColumn;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.refreshMonthlyColumn: it runs
 * later on the event dispatch thread.
 */
class MonthlyRefreshTask implements Runnable {

    final UncertaintyParmPanel owner;

    MonthlyRefreshTask(UncertaintyParmPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        // The names are read once and used both for the editor's choices and for every membership
        // check below, so both see the same list.
        Vector v = owner.getUserDistributionNames();
        TableColumn tc = owner.monthlyTable.getColumnModel().getColumn(1);
        ComboBoxEditor cbe = new ComboBoxEditor<>(v);
        tc.setCellEditor(new ComponentCellEditor(cbe));
        CachedTableModel ctm = (CachedTableModel) owner.monthlyTable.getModel();
        // Example: with names A and B, a row holding C is set to A, while a row holding B keeps
        // its value.
        if (!v.contains((String) ctm.getValueAt(0, 1))) {
            ctm.setValueAt(v.get(0), 0, 1);
        }
        if (!v.contains((String) ctm.getValueAt(1, 1))) {
            ctm.setValueAt(v.get(0), 1, 1);
        }
        if (!v.contains((String) ctm.getValueAt(2, 1))) {
            ctm.setValueAt(v.get(0), 2, 1);
        }
        if (!v.contains((String) ctm.getValueAt(3, 1))) {
            ctm.setValueAt(v.get(0), 3, 1);
        }
        if (!v.contains((String) ctm.getValueAt(4, 1))) {
            ctm.setValueAt(v.get(0), 4, 1);
        }
        if (!v.contains((String) ctm.getValueAt(5, 1))) {
            ctm.setValueAt(v.get(0), 5, 1);
        }
        if (!v.contains((String) ctm.getValueAt(6, 1))) {
            ctm.setValueAt(v.get(0), 6, 1);
        }
        if (!v.contains((String) ctm.getValueAt(7, 1))) {
            ctm.setValueAt(v.get(0), 7, 1);
        }
        if (!v.contains((String) ctm.getValueAt(8, 1))) {
            ctm.setValueAt(v.get(0), 8, 1);
        }
        if (!v.contains((String) ctm.getValueAt(9, 1))) {
            ctm.setValueAt(v.get(0), 9, 1);
        }
        if (!v.contains((String) ctm.getValueAt(10, 1))) {
            ctm.setValueAt(v.get(0), 10, 1);
        }
        if (!v.contains((String) ctm.getValueAt(11, 1))) {
            // The last check covers row 11, the twelfth row of the table.
            ctm.setValueAt(v.get(0), 11, 1);
        }

    }
}
