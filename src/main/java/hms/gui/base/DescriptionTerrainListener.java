/*
 * Action listener for the terrain manager's description button; each click calls
 * GridDataHandler.editDescription for the selected terrain.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DescriptionTerrainListener implements ActionListener {
    final GridDataHandler dialog;

    DescriptionTerrainListener(GridDataHandler dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.editDescription();
    }
}
