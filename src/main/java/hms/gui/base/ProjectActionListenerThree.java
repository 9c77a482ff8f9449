/*
 * Action listener that calls the owning GridDataController's deleteBasin on every action event it
 * receives.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectActionListenerThree implements ActionListener {
    final GridDataController owner;

    ProjectActionListenerThree(GridDataController owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.deleteBasin();
    }
}
