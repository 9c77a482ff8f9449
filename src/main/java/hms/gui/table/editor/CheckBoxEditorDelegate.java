/*
 * Links a JCheckBox to its ComponentCellEditor: a Boolean cell value sets the box's selection, and
 * the edited value comes back as a new Boolean of that selection.
 */
package hms.gui.table.editor;

import javax.swing.JCheckBox;

class CheckBoxEditorDelegate
        extends EditorDelegate {

    final JCheckBox checkBox;

    CheckBoxEditorDelegate(ComponentCellEditor editor, JCheckBox checkBox) {
        super(editor);
        this.checkBox = checkBox;
    }

    @Override
    public void setValue2(Object value2) {
        // ComponentCellEditor turns a BooleanValue into a Boolean before calling this, so the cast
        // receives a Boolean.
        Boolean value = (Boolean) value2;
        checkBox.getModel().setSelected(value.booleanValue());
    }

    @Override
    public Object getValue2() {
        return new Boolean(checkBox.getModel().isSelected());
    }
}
