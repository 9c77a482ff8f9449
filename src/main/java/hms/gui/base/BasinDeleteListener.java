/*
 * Forwards a delete-button press to the dialog's deleteBasin, which acts on the selected break
 * point.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BasinDeleteListener implements ActionListener {

    final BasinManagerDialog owner;

    BasinDeleteListener(BasinManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.deleteBasin();
    }

}
