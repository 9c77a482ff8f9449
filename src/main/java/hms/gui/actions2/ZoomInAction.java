/*
 * Map action bound to the '+' key that calls zoom with 0.5 on the main frame's map panel, skipping
 * the call when no map panel exists.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.map.MapPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class ZoomInAction extends AbstractAction {

    ZoomInAction() {
        super(Messages.getString("VM_ZoomIn_L"));
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke('+'));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
        if (mapPanel != null)
            mapPanel.zoom(.5d);
    }
}
