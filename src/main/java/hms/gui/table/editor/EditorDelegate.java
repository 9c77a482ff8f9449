/*
 * Base delegate that holds a plain value and turns the editor's start, select, stop and cancel
 * calls into events fired by the owning ComponentCellEditor. Subclasses override the value methods
 * to read and write their own component.
 */
package hms.gui.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

/**
 * Handles the editing calls of a ComponentCellEditor for its component.
 */
public class EditorDelegate
        implements ActionListener, Serializable {

    protected Object value;

    final ComponentCellEditor owner;

    protected EditorDelegate(ComponentCellEditor editor) {
        this.owner = editor;
    }

    public Object getValue2() {
        return value;
    }

    public void setValue2(Object value2) {
        this.value = value2;
    }

    public boolean isStartEvent(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // Mouse events start editing only after owner.clickCountToStart clicks, while keyboard
            // and other events start it at once.
            return ((MouseEvent) anEvent).getClickCount() >= owner.clickCountToStart;
        }
        return true;
    }

    public boolean shouldSelect(EventObject anEvent) {
        return true;
    }

    public boolean stopEditing() {
        // Stopping is never refused: the stop event is fired and true is returned.
        owner.fireEditingStopped();
        return true;
    }

    public void cancelEditing() {
        owner.fireEditingCanceled();
    }

    @Override
    public void actionPerformed(ActionEvent anEvent) {
        // Combo and check box editors register this as an action listener, so any action from them
        // ends the edit.
        owner.stopCellEditing();
    }
}
