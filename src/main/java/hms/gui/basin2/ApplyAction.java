/*
 * Forwards action events from the Apply button to the owning table panel's onApply handler.
 */
package hms.gui.basin2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyAction implements ActionListener {

    final BaseTablePanel owner;

    ApplyAction(BaseTablePanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onApply(event);
    }
}
