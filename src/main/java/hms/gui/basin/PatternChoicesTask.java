package hms.gui.basin;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;

/**
 * Replaces the pattern column editor of the annual ET table with one holding the given choices.
 */
class PatternChoicesTask implements Runnable {
    final AnnualEtPanel owner;
    final Vector<String> choices;

    PatternChoicesTask(AnnualEtPanel owner, Vector<String> choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public void run() {
        if (owner.disposed) return;

        // Any active edit is ended first, since the column's editor is replaced.
        owner.table.stopEditing(true);

        TableColumn patternColumn = owner.table.getColumnModel().getColumn(2);
        ComboBoxEditor cbe = new ComboBoxEditor();
        cbe.setModel(new DefaultComboBoxModel(choices));
        patternColumn.setCellEditor(new ComponentCellEditor(cbe));
    }
}
