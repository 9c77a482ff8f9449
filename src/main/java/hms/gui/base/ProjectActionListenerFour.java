/*
 * Action listener that calls the owning GridDataController's showDescription on every action event
 * it receives.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectActionListenerFour implements ActionListener {
    final GridDataController owner;

    ProjectActionListenerFour(GridDataController owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.showDescription();
    }
}
