/*
 * Action listener for the terrain manager's new button; each click calls
 * GridDataHandler.newTerrain, which opens the terrain data wizard.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewTerrainListener implements ActionListener {
    final GridDataHandler dialog;

    NewTerrainListener(GridDataHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.newTerrain();
    }
}
