package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Prints through the main frame.
 */
class PrintAction implements ActionListener {


    /**
     * Prints through the main frame.
     */
    public void actionPerformed(ActionEvent evt) {
        // This is the same call PrintAction2 makes; this variant is a plain listener.
        Hms.hmsFrame().print();
    }
}
