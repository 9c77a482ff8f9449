package hms.gui.basin;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;

/**
 * Puts the given duration precipitation names into the curve table's name column editor, then
 * resets any row whose name is no longer offered.
 */
class RefreshPrecipTask implements Runnable {
    final Hmr52Panel owner;
    final Vector<String> items;

    RefreshPrecipTask(Hmr52Panel owner, Vector<String> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        if (owner.disposed) return;

        owner.curveTable.stopEditing(true);
        TableColumn col = owner.curveTable.getColumnModel().getColumn(1);
        ComboBoxEditor comboBox = new ComboBoxEditor<String>();
        comboBox.setModel(new DefaultComboBoxModel<String>(items));
        col.setCellEditor(new ComponentCellEditor(comboBox));

        owner.updatePrecipCell(10.);
        owner.updatePrecipCell(200.);
        owner.updatePrecipCell(1000.);
        owner.updatePrecipCell(5000.);
        owner.updatePrecipCell(10000.);
        owner.updatePrecipCell(20000.);
    }
}
