package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Delete button's click to the manager's deleteTable for the selected table.
 */
class DeleteButtonListener4 implements ActionListener {

    final PairedDataManager dialog;

    DeleteButtonListener4(PairedDataManager d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.deleteTable();
    }

}
