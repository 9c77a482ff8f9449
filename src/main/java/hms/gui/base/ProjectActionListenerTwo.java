/*
 * Action listener that calls the owning GridDataController's renameBasin on every action event it
 * receives.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectActionListenerTwo implements ActionListener {
    final GridDataController owner;

    ProjectActionListenerTwo(GridDataController owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.renameBasin();
    }
}
