/*
 * Forwards a button click to the dialog held by the given MethodsDialogBuilder, calling its
 * closeDialog with the click event.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final MethodsDialogBuilder builder;

    CancelActionListener(MethodsDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        builder.dialog.closeDialog(e);
    }
}
