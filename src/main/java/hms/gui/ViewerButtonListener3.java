/*
 * Passes a viewer-button press to the dialog's onOpenViewer, which opens a larger text editor
 * bound to the description field.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for viewerButton.
 */
class ViewerButtonListener3
    implements ActionListener
{
    final DialogInitializer2 initializer;

    ViewerButtonListener3(DialogInitializer2 dialoginitializer)
    {
        initializer = dialoginitializer;
    }

    public void actionPerformed(ActionEvent actionevent) {
	initializer.dialog.onOpenViewer(actionevent);
    }
}
