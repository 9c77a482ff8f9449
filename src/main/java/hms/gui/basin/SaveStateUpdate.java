/*
 * Runnable that switches a PairedDataPanel's table between locked and editable on the Swing event
 * thread, then lays out and repaints the panel. The flag reads inverted: enabled true turns off
 * cell editing, row adding and row removal for both columns, while false turns them back on. It
 * returns early if the panel is disposed.
 */
package hms.gui.basin;

import java.util.ArrayList;
import java.util.List;

import hms.gui.table.editor.ColumnFlags;
import hms.model.data.PairedDataType;

class SaveStateUpdate implements Runnable {
    final boolean 			enabled;
    final PairedDataPanel 	owner;
    SaveStateUpdate(PairedDataPanel owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        if (enabled)
            {
                // The cast requires the table model to implement ColumnFlags; otherwise it throws
                // ClassCastException.
                ColumnFlags model = (ColumnFlags) owner.table.getModel();
                model.setColumnEditable(false, 0);
                model.setColumnEditable(false, 1);
                owner.table.setCellsEditable(false);
                owner.table.setRowsAddable(false);
                owner.table.setRowsRemovable(false);
            }
        else
            {
                ColumnFlags model = (ColumnFlags) owner.table.getModel();
                List list = new ArrayList();
                list.add(PairedDataType.UHG_TABLE);
                list.add(PairedDataType.PARAMETER_VALUE);
                list.add(PairedDataType.DAILY_ELEVATION_PATTERN);
                // For the unit hydrograph table, parameter value and daily elevation pattern
                // types, column 0 stays read-only and only column 1 is editable. Every other table
                // type gets both columns editable.
                if (list.contains(owner.tableType))
                    {
                        model.setColumnEditable(false, 0);
                        model.setColumnEditable(true, 1);
                    }
                else
                    {
                        model.setColumnEditable(true, 0);
                        model.setColumnEditable(true, 1);
                    }
                owner.table.setCellsEditable(true);
                owner.table.setRowsAddable(true);
                owner.table.setRowsRemovable(true);
            }
        // Re-validating and repainting makes the changed editability show right away.
        owner.invalidate();
        owner.validate();
        owner.repaint();
    }
}
