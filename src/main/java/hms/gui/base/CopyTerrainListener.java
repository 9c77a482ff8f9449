/*
 * Action listener for the terrain manager's copy button; each click calls
 * GridDataHandler.copyTerrain for the selected terrain.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyTerrainListener implements ActionListener {
    final GridDataHandler dialog;

    CopyTerrainListener(GridDataHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.copyTerrain();
    }
}
