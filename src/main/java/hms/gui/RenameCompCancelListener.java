package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * listener for the cancel button in the rename component dialog
 */
class RenameCompCancelListener implements ActionListener {
    /** reference to window initializer */
    final RenameCompBuilder builder;

    /**
     * Constructor.<br><br>
     *
     * @param builder handle to window initializer
     */
    RenameCompCancelListener(final RenameCompBuilder builder) {

        // The dialog is reached through the builder's dialog field when the event fires.
        this.builder = builder;

    } /* constructor */


    /**
     * Handles the cancel component button action event (called in EDT).<br><br>
     *
     * @param event action event which ultimately invoked this method
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Forwards the event to the dialog's cancel handling.
        builder.dialog.onCancel(event);

    } /* actionPerformed */

} /* RenameCompCancelListener */
