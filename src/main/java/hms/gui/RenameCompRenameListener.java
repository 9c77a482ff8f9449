package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * listener for the rename component button in the rename component dialog
 */
class RenameCompRenameListener implements ActionListener {
    /** reference to window initializer */
    final RenameCompBuilder builder;

    /**
     * Constructor.<br><br>
     *
     * @param builder handle to window initializer
     */
    RenameCompRenameListener(final RenameCompBuilder builder) {

        // The dialog is reached through the builder's dialog field when the event fires.
        this.builder = builder;

    } /* constructor */


    /**
     * Handles the rename component button action event (called in EDT).<br><br>
     *
     * @param event action event which ultimately invoked this method
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Forwards the event to the dialog, which applies the rename.
        builder.dialog.applyRename(event);

    } /* actionPerformed */

} /* RenameCompRenameListener */
