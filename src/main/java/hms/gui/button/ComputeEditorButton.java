/*
 * Icon button that opens a description dialog seeded with the source field's text and bound to the
 * target field. The source text is read at each click, not at construction, so later edits to the
 * source field are picked up.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Messages;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ValueField;

import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

public class ComputeEditorButton extends JButton {

    private static final Logger logger = Logger.getLogger(ComputeEditorButton.class.getName());
    private final ValueField sourceField;
    private final ValueField targetField;

    public ComputeEditorButton(ValueField sourceField, ValueField targetField) {
        this.sourceField = sourceField;
        this.targetField = targetField;

        setIcon(IconStore.getIcon("DIALOG_OpenEditor"));
        setToolTipText(Messages.get("NewGridData_Viewer"));

        addActionListener(event -> openEditor());
    }

    private void openEditor() {
        DescriptionDialog dialog = new DescriptionDialog((Frame) null, targetField, sourceField.getText(), Messages.get("NewGridData_CompDesc"));
        try {
            dialog.build();
            dialog.setVisible(true);
        } catch (NullPointerException e) {
            logger.log(Level.WARNING, e.toString(), e);
        }
    }

}
