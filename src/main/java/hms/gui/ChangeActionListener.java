/*
 * Forwards a button click to the dialog held by the given MethodsDialogBuilder, calling its
 * applySelection with the click event.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChangeActionListener implements ActionListener {
    final MethodsDialogBuilder builder;

    ChangeActionListener(MethodsDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        builder.dialog.applySelection(e);
    }
}
