package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for a specific box tool.
 */
class JunctionToolAction implements ActionListener {

    /**
     * Called when a box tool item is clicked.
     *
     * @param e Holds information about the click.
     */
    public void actionPerformed(ActionEvent e) {
        // Acts only in basin mode; the click is ignored in other toolbar modes.
        if (MainToolbar.isBasinMode()) {
            Hms.hmsFrame().selectBasinTool(6);
        }
    }
}
