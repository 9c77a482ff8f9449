/*
 * Button listener that forwards every action event to its owning ChooserDialog's cancel method;
 * the event's contents are not used.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelSelectionAction
implements ActionListener {

    final ChooserDialog owner;

    CancelSelectionAction(ChooserDialog dialog) {
        super();
        this.owner = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.cancel();
    }

}
