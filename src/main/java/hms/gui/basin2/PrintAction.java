/*
 * Forwards action events from the Print button to the owning table panel's onPrint handler, which
 * starts a print job.
 */
package hms.gui.basin2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintAction implements ActionListener {

    final BaseTablePanel owner;

    PrintAction(BaseTablePanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onPrint(event);
    }
}
