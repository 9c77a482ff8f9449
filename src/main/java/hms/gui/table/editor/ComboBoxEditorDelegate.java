/*
 * Links a JComboBox to its ComponentCellEditor. A ChoiceValue cell selects its name, any other
 * value is selected as it is, and the edited value is the combo's selected item. Drags don't
 * select the cell, and an editable combo gets an action event before editing stops.
 */
package hms.gui.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComboBox;

class ComboBoxEditorDelegate
        extends EditorDelegate {

    final JComboBox comboBox;

    ComboBoxEditorDelegate(ComponentCellEditor editor, JComboBox combo) {
        super(editor);
        this.comboBox = combo;
    }

    @Override
    public void setValue2(Object value2) {
        if (value2 instanceof ChoiceValue) {
            // The owning editor has already loaded this ChoiceValue's items into the combo model,
            // so the name is among the entries.
            comboBox.setSelectedItem(((ChoiceValue) value2).getName());
        } else {
            comboBox.setSelectedItem(value2);
        }
    }

    @Override
    public Object getValue2() {
        return comboBox.getSelectedItem();
    }

    @Override
    public boolean shouldSelect(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) anEvent;
            // A drag across the cell does not select it, while clicks and events other than mouse
            // events do.
            return e.getID() != MouseEvent.MOUSE_DRAGGED;
        }
        return true;
    }

    @Override
    public boolean stopEditing() {
        if (comboBox.isEditable()) {
            // Commit edited value.
            comboBox.actionPerformed(new ActionEvent(ComboBoxEditorDelegate.this.owner, 0, ""));
        }
        return super.stopEditing();
    }
}
