package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * listener for the show editor button in the rename project dialog
 */
class RenameProjectOpenEditorListener implements ActionListener {
    /** reference to window initializer */
    final RenameProjectInitTask dialog;

    /**
     * Constructor.<br><br>
     *
     * @param initializer handle to project rename initializer
     */
    RenameProjectOpenEditorListener(final RenameProjectInitTask initializer) {

        // Holds the initializer. The dialog is reached through its dialog field when the event
        // fires.
        dialog = initializer;

    } /* constructor */


    /**
     * Handles the button action event (called in EDT).<br><br>
     *
     * @param event action event which ultimately invoked this method
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Opens the editor for the current description.
        dialog.dialog.openCurrentEditor(event);

    } /* actionPerformed */

} /* RenameProjectOpenEditorListener */
