/*
 * Button listener that calls chooseSelected on its owning ChooserDialog every time the action
 * fires; the event itself is ignored.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptSelectionAction
implements ActionListener {

    final ChooserDialog owner;

    AcceptSelectionAction(ChooserDialog dialog) {
        super();
        this.owner = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        this.owner.chooseSelected();
    }
}
