package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Rename button's click to the manager's renameTable for the selected table.
 */
class RenameButtonListener3 implements ActionListener {

    final PairedDataManager dialog;

    RenameButtonListener3(PairedDataManager d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.renameTable();
    }

}
