/*
 * Wraps a combo box, text field, spinner or check box as a table and tree cell editor. Each
 * constructor pairs the component with a matching EditorDelegate that moves values in and out of
 * it, and the editor's CellEditor calls are passed on to that delegate. Before an edit,
 * getTableCellEditorComponent unwraps the package's value types into what the component accepts,
 * loading spinner bounds or combo items where needed. The combo and check box delegates are also
 * action listeners on their components, so choosing an item or toggling the box ends the edit at
 * once.
 */
package hms.gui.table.editor;

import hms.gui.Disposable2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public class ComponentCellEditor
        extends AbstractCellEditor
        implements Disposable2, TableCellEditor, TreeCellEditor {

    /**
     * Shared logger, which SpinnerEditorDelegate uses to report spinner text it cannot parse.
     */
    static final Logger logger = Logger.getLogger(ComponentCellEditor.class.getName());

    protected JComponent editorComponent;

    protected EditorDelegate delegate;

    /**
     * Number of mouse clicks needed to start editing, read by EditorDelegate.isStartEvent; every
     * constructor sets it to 2.
     */
    protected int clickCountToStart;

    public ComponentCellEditor(JComboBox<?> comBox) {
        editorComponent = comBox;
        clickCountToStart = 2;
        // Marks the combo as a table cell editor for the Swing combo box UI, which reads this
        // client property.
        comBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        delegate = new ComboBoxEditorDelegate(this, (JComboBox) editorComponent);
        comBox.addActionListener(delegate);
    }

    public ComponentCellEditor(JTextField textField) {
        editorComponent = textField;
        clickCountToStart = 2;
        // Text fields and spinners get no action listener, so their edits end through the table's
        // stopCellEditing or cancelCellEditing calls.
        delegate = new TextFieldEditorDelegate(this, (JTextField) editorComponent);
    }

    public ComponentCellEditor(JSpinner spinner) {
        editorComponent = spinner;
        clickCountToStart = 2;
        delegate = new SpinnerEditorDelegate(this, (JSpinner) editorComponent);
    }

    public ComponentCellEditor(JCheckBox check) {
        editorComponent = check;
        clickCountToStart = 2;
        delegate = new CheckBoxEditorDelegate(this, (JCheckBox) editorComponent);
        check.addActionListener(delegate);
    }

    public Component getEditorComponent() {
        return editorComponent;
    }

    //Implements the CellEditor interface when wanting the editor as an object (including primitive types)
    @Override
    public Object getCellEditorValue() {
        return delegate.getValue2();
    }

    //Implements the CellEditor interface, method implementations just pass calls to delegate.
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        try {
            char keyChar = ((KeyEvent) anEvent).getKeyChar();
            // A key event carrying the delete character never starts editing. A null event throws
            // inside the try and ends up counted as a start event, because isStartEvent returns
            // true for anything that is not a mouse event.
            if (keyChar == KeyEvent.VK_DELETE) {
                return false;
            }
        } catch (ClassCastException | NullPointerException ce) {
            // Do nothing; This will occur if this event was not a key event.
        }
        return delegate.isStartEvent(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return delegate.shouldSelect(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        return delegate.stopEditing();
    }

    @Override
    public void cancelCellEditing() {
        delegate.cancelEditing();
    }

    //Implements the interface method for setting the tree node value
    @Override
    public java.awt.Component getTreeCellEditorComponent(
            final JTree tree,
            final Object value,
            final boolean isSelected,
            final boolean expanded,
            final boolean leaf,
            final int row) {
        // Tree nodes are edited as their display text, so the delegate receives a String here.
        String stringValue = tree.convertValueToText(value, isSelected,
                expanded, leaf, row, false);
        delegate.setValue2(stringValue);
        return editorComponent;
    }

    //Implements the interface method for editing the cell
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected, int row, int column) {
        if (editorComponent instanceof JSpinner) {
            if (value instanceof IntValue) {
                IntValue iv = (IntValue) value;
                // An IntValue is unwrapped to its int so the spinner's number model accepts it,
                // and the spinner's current model is kept.
                value = new Integer(iv.getValue());
            } else if (value instanceof IntRangeValue) {
                // An IntRangeValue gives the spinner a new model that starts at from, runs from
                // the smaller of from and to up to limit, and steps by 1; for example from 3, to 1
                // and limit 10 give a spinner at 3 ranging over 1 to 10.
                IntRangeValue irv = (IntRangeValue) value;
                value = new Integer(irv.getFrom());
                ((JSpinner) editorComponent)
                        .setModel(new SpinnerNumberModel(irv.getFrom(),
                                Math.min(irv.getFrom(), irv.getTo()), irv.getLimit(), 1));
            }
        } else if (editorComponent instanceof JCheckBox) {
            if (value instanceof BooleanValue) {
                BooleanValue bv = (BooleanValue) value;
                // Unwrapped to a Boolean because CheckBoxEditorDelegate casts the value to
                // Boolean.
                value = new Boolean(bv.getValue());
            }
        } else if ((editorComponent instanceof JComboBox) && (value instanceof ChoiceValue)) {
            ChoiceValue cv = (ChoiceValue) value;
            // Each edit replaces the combo model with this ChoiceValue's items, so the delegate's
            // selection by name finds its entry.
            Vector choices = cv.getItems();
            DefaultComboBoxModel newModel = new DefaultComboBoxModel(choices);
            ((JComboBox) editorComponent).setModel(newModel);
        }

        // Preparable components fill in their choices here, before the value is set.
        if (editorComponent instanceof Preparable) {
            ((Preparable) editorComponent).prepare();
        }
        // The editor takes the table's normal colors, not its selection colors.
        editorComponent.setBackground(table.getBackground());
        editorComponent.setForeground(table.getForeground());

        // Set last, so the delegate works against the final spinner model or combo items.
        delegate.setValue2(value);
        return editorComponent;
    }

    @Override
    public void refresh() {
        // Refresh reaches the component only when it is itself Disposable2; otherwise nothing
        // happens.
        if (getEditorComponent() instanceof Disposable2) {
            Disposable2 nested = (Disposable2) getEditorComponent();
            nested.refresh();
        }
    }

    /** Redeclared so that the delegates of this package can end the edit. */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    @Override
    protected void fireEditingCanceled() {
        super.fireEditingCanceled();
    }
}
