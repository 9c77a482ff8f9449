/*
 * Forwards a description-button press to the dialog's showDescription, which opens the selected
 * break point's description.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BasinDescriptionListener implements ActionListener {

    final BasinManagerDialog owner;

    BasinDescriptionListener(BasinManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.showDescription();
    }

}
