/*
 * Forwards a click on the create button to the new-component dialog's onCreate, which queues
 * creation only when the name is non-empty.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateButtonListener implements ActionListener {
    final NewComponentDialogBuilder builder;

    CreateButtonListener(NewComponentDialogBuilder builder) {
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent event) {
        builder.dialog.onCreate(event);
    }
}
