/*
 * Forwards a rename-button press to the dialog's renameBasin, which opens the properties of the
 * selected break point.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BasinRenameListener implements ActionListener {

    final BasinManagerDialog owner;

    BasinRenameListener(BasinManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.renameBasin();
    }

}
