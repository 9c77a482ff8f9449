/*
 * Applies basin element events to the inventory frame's table model: renames, additions, removals,
 * area unit changes and basin renames.
 */
package hms.gui.inventory;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import java.util.Collections;

import javax.swing.event.TableModelEvent;

class InventoryElementListener extends BasinListenerAdapter3 {
    final InventoryFrame frame;

    InventoryElementListener(InventoryFrame frame, BasinModel2 source) {
        super(source);
        this.frame = frame;
    }

    @Override
    public void onNamedEvent(String oldName, String newName) {
        ((InventoryTableModel) frame.table.getModel()).renameElement(oldName, newName);
        // Also renames the entry in the initial selection, so switching back to that selection
        // still finds the element; the list must support replacement.
        if (frame.elementNames != null) {
            Collections.replaceAll(frame.elementNames, oldName, newName);
        }
    }

    @Override
    public void onElementAdded(BasinElement2 element) {
        // Adds a row only when there is no initial selection or the shown list is longer than it,
        // as when all elements are shown. Example: 3 selected names with 10 shown elements adds
        // the row; showing just those 3 does not.
        if (frame.elementNames == null || frame.elements.size() > frame.elementNames.size()) {
            ((InventoryTableModel) frame.table.getModel()).addElement(element);
        }
    }

    @Override
    public void onElementRemoved(BasinElement2 element) {
        ((InventoryTableModel) frame.table.getModel()).removeElement(element);
    }

    @Override
    public void onIndexChanged(int unitIndex) {
        InventoryTableModel itm = (InventoryTableModel) frame.table.getModel();
        itm.setAreaUnit(unitIndex);
        // A header-row event makes the table rebuild its header with the new unit text and refit
        // the column widths.
        frame.table.tableChanged(new TableModelEvent(itm, TableModelEvent.HEADER_ROW));
    }

    @Override
    public void onNameChanged(String value) {
        frame.refreshTitle();
    }
}
