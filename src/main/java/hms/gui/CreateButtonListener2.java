/*
 * Routes a create button's click to the onOk handler of the dialog held by the setup object it was
 * built with.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateButtonListener2 implements ActionListener {
    final PairedDataDialogSetup setup;

    CreateButtonListener2(PairedDataDialogSetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setup.dialog.onOk(e);
    }
}
