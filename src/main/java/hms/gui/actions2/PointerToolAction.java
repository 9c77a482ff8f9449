package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for all point tools.
 */
class PointerToolAction implements ActionListener {

    /**
     * Called when a box tool item is clicked.
     *
     * @param e Holds information about the click.
     */
    public void actionPerformed(ActionEvent e) {
        // tool index 0 is the pointer tool in each toolbar mode
        if (MainToolbar.isBasinMode()) {
            // Terrain and background modes share the map tool set; with no mode active, nothing is
            // selected.
            Hms.hmsFrame().selectBasinTool(0);
        } else if (MainToolbar.isTerrainMode()) {
            Hms.hmsFrame().selectMapTool(0);
        } else if (MainToolbar.isBackgroundMode()) {
            Hms.hmsFrame().selectMapTool(0);
        }
    }
}
