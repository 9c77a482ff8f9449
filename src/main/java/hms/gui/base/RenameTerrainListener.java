/*
 * Action listener for the terrain manager's rename button; each click calls
 * GridDataHandler.renameTerrain for the selected terrain.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameTerrainListener implements ActionListener {
    final GridDataHandler dialog;

    RenameTerrainListener(GridDataHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.renameTerrain();
    }
}
