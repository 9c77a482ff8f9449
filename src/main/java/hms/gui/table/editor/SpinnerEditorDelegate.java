package hms.gui.table.editor;

import java.text.ParseException;
import java.util.logging.Level;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class SpinnerEditorDelegate
        extends EditorDelegate {

    final JSpinner spinner;

    SpinnerEditorDelegate(ComponentCellEditor editor, JSpinner spin) {
        super(editor);
        this.spinner = spin;
    }

    @Override
    public void setValue2(Object value2) {
        // The value must be valid for the spinner's model, or setValue throws
        // IllegalArgumentException; a blank cell (null) starts the spinner at its lowest count.
        spinner.getModel().setValue(value2 != null ? value2 : ((SpinnerNumberModel) spinner.getModel()).getMinimum());
    }

    @Override
    public Object getValue2() {
        try {
            // Typed text is committed first; if it does not parse, the warning is logged and the
            // last valid value is returned.
            spinner.commitEdit();
        } catch (ParseException p) {
            ComponentCellEditor.logger.log(Level.WARNING, "Unable to parse value in spinner field.",
                    p);
        }
        return spinner.getModel().getValue();
    }
}
