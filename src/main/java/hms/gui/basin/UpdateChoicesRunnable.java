package hms.gui.basin;

import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

/**
 * Puts a new list of gage names into the specified average panel's gage column, on the event
 * thread.
 */
class UpdateChoicesRunnable implements Runnable {
    final SubbasinGagePanel panel;
    final Vector choices;

    UpdateChoicesRunnable(SubbasinGagePanel panel, Vector choices) {
        this.panel = panel;
        this.choices = choices;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.gageTable.stopEditing(true);
        TableColumn col = panel.gageTable.getColumnModel().getColumn(1);
        ComboBoxEditor combo = new ComboBoxEditor();
        combo.setModel(new DefaultComboBoxModel(choices));
        col.setCellEditor(new ComponentCellEditor(combo));
    }
}
