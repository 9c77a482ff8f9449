/*
 * Closes the inventory frame when the project closes, so the frame detaches its listeners and
 * releases its basin model.
 */
package hms.gui.inventory;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class InventoryProjectListener extends ProjectObserver {
    final InventoryFrame frame;

    InventoryProjectListener(InventoryFrame frame, ProjectManager source) {
        super(source);
        this.frame = frame;
    }

    @Override
    public void onProjectClosing(Project project) {
        frame.close();
    }
}
