package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the editor button's action to the dialog's openDescriptionEditor.
 */
class ViewerButtonListener2 implements ActionListener {
    final PairedDataDialogSetup setup;

    ViewerButtonListener2(PairedDataDialogSetup setup) {
        this.setup = setup;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setup.dialog.openDescriptionEditor(e);
    }
}
