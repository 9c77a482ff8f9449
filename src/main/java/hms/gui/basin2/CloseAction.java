/*
 * Forwards action events from the Close button to the owning table panel's onClose handler.
 */
package hms.gui.basin2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAction implements ActionListener {

    final BaseTablePanel owner;

    CloseAction(BaseTablePanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onClose(event);
    }
}
