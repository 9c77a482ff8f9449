/*
 * Action listener for the terrain manager's delete button; each click calls
 * GridDataHandler.deleteTerrain for the selected terrain.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteTerrainListener implements ActionListener {
    final GridDataHandler dialog;

    DeleteTerrainListener(GridDataHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.deleteTerrain();
    }
}
