/*
 * Relays a click on the manager's new button to openNewTableDialog, which opens a table dialog
 * preset to the currently listed type.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewButtonListener3 implements ActionListener {

    final PairedDataManager dialog;

    NewButtonListener3(PairedDataManager d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.openNewTableDialog();
    }

}
