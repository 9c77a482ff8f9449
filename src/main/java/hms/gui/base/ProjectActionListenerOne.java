/*
 * Action listener that calls the owning GridDataController's copyBasin on every action event it
 * receives.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectActionListenerOne implements ActionListener {
    final GridDataController owner;

    ProjectActionListenerOne(GridDataController owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.copyBasin();
    }
}
