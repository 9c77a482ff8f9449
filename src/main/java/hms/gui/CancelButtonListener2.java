/*
 * Routes a cancel button's click to the onCancel handler of the dialog held by the setup object it
 * was built with.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener2 implements ActionListener {
    final PairedDataDialogSetup setup;

    CancelButtonListener2(PairedDataDialogSetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setup.dialog.onCancel(e);
    }
}
