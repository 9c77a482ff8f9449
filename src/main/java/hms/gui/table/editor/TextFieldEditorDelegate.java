/*
 * Links a JTextField to its ComponentCellEditor: values are shown as their toString text and null
 * as empty text, and the edited value comes back as the typed String.
 */
package hms.gui.table.editor;

import javax.swing.JTextField;

class TextFieldEditorDelegate
        extends EditorDelegate {

    final JTextField textField;

    TextFieldEditorDelegate(ComponentCellEditor editor, JTextField texField) {
        super(editor);
        this.textField = texField;
    }

    @Override
    public void setValue2(Object value2) {
        textField.setText((value2 != null) ? value2.toString() : "");
    }

    @Override
    public Object getValue2() {
        return textField.getText();
    }
}
