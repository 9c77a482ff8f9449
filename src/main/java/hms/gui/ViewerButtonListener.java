/*
 * Forwards a click on the description viewer button to onOpenViewer, which opens a larger editor
 * for the new component's description.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerButtonListener implements ActionListener {
    final NewComponentDialogBuilder builder;

    ViewerButtonListener(NewComponentDialogBuilder builder) {
        this.builder = builder;
    }

    public void actionPerformed(ActionEvent event) {
        builder.dialog.onOpenViewer(event);
    }
}
