package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * listener for the show editor button in the rename component dialog
 */
class RenameCompOpenEditorListener implements ActionListener {
    /** reference to window initializer */
    final RenameCompBuilder builder;

    /**
     * Constructor.<br><br>
     *
     * @param builder handle to window initializer
     */
    RenameCompOpenEditorListener(final RenameCompBuilder builder) {

        // The dialog is reached through the builder's dialog field when the event fires.
        this.builder = builder;

    } /* constructor */


    /**
     * Handles the button action event (called in EDT).<br><br>
     *
     * @param event action event which ultimately invoked this method
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Forwards the event to the dialog's description editor.
        builder.dialog.showDescriptionEditor(event);

    } /* actionPerformed */

} /* RenameCompOpenEditorListener */
