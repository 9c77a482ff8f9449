package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Description button's click to the manager's editDescription for the selected table.
 */
class DescriptionButtonListener2 implements ActionListener {

    final PairedDataManager dialog;

    DescriptionButtonListener2(PairedDataManager d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.editDescription();
    }

}
