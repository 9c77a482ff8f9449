/*
 * Passes an approve-button press to the dialog, which applies the edited description and then
 * closes.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for approveButton.
 */
class ApproveButtonListener
    implements ActionListener
{
    final DialogInitializer2 initializer;

    ApproveButtonListener(DialogInitializer2 dialoginitializer)
    {
        initializer = dialoginitializer;
    }

    public void actionPerformed(ActionEvent actionevent) {
	initializer.dialog.onApprove(actionevent);
	// This runs after onApprove, so the new description is already set when close() runs
	// saveChanges.
	initializer.dialog.close();
    }
}
