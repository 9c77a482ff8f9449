package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener class for the cancel button.
 *
 * @see ActionListener
 *
 */
class MapScaleCancelListener implements ActionListener {
    /**
     * Holds the init runnable. The dialog to close is its dialog field.
     */
    final MapScaleDialogInit dialog;

    MapScaleCancelListener(MapScaleDialogInit dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Sets the dialog visibility to false, and then disposes of the dialog.
     *
     * @param e used to capture the actionPerformed event from the cancel
     *      button.
     */
    public void actionPerformed(ActionEvent e) {
        // Hidden first, then disposed to release its window resources.
        dialog.dialog.setVisible(false);
        dialog.dialog.dispose();
    }
}
