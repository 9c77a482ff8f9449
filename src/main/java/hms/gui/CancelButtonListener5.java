/*
 * Passes a cancel-button press to the dialog's onCancel handler without applying the edited text.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for cancelButton.
 *
 */
class CancelButtonListener5
    implements ActionListener
{
    final DialogInitializer2 initializer;

    CancelButtonListener5(DialogInitializer2 dialoginitializer)
    {
        initializer = dialoginitializer;
    }

    public void actionPerformed(ActionEvent actionevent) {
	// onCancel still goes through close(), so saveChanges runs when save-on-close is set.
	initializer.dialog.onCancel(actionevent);
    }
}
