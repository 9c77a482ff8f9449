/*
 * Recomputes the six element toolbar buttons from the basin model and selection, then asks the
 * frame to refresh every button group, its reservoir and element status, its menus and finally its
 * toolbar. The six buttons are cleared first and set again only when a project, a basin record and
 * an open project all exist. The cascade of update calls runs in every case, including when no
 * basin is open.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

class ToolbarUpdater implements Runnable {
    final MainFrame owner;

    ToolbarUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.addButton.setEnabled(false);
        owner.editButton.setEnabled(false);
        owner.deleteButton.setEnabled(false);
        owner.moveButton.setEnabled(false);
        owner.propertyButton.setEnabled(false);
        owner.viewButton.setEnabled(false);

        if (owner.getProject() != null && ProjectDataRegistry.getBasinRecord() != null &&
                MainToolbar.hasOpenProject()) {
            BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
            BasinModel2 basin = basinHandle.acquireModel();
            // count is the number of elements returned for ElementType.UNSPECIFIED; add and
            // property need it to be above zero.
            int count = basin.getElementsOfType(ElementType.UNSPECIFIED).size();
            if (count > 0) {
                owner.addButton.setEnabled(true);
                owner.propertyButton.setEnabled(true);
                int num = ProjectDataRegistry.getSelectionCount();
                if (num > 0) {
                    // With count 5, selecting 1 enables edit, delete, move and view, while
                    // selecting all 5 enables only move and view, since edit needs exactly one and
                    // delete needs num different from count.
                    if (num == 1) owner.editButton.setEnabled(true);
                    if (num != count) owner.deleteButton.setEnabled(true);
                    owner.moveButton.setEnabled(true);
                    owner.viewButton.setEnabled(true);
                }
            }
            basinHandle.release();
        }
        owner.updateBasinButtons();
        owner.updateSubbasinButtons();
        owner.updateSubbasinReachButtons();
        owner.updateReachButtons();
        owner.updateReservoirButtons();
        owner.updateDiversionButtons();
        owner.updateSourceButtons();
        owner.updateJunctionButtons();
        owner.updateSubbasinEditButtons();
        owner.updateOutletButtons();
        owner.updateReservoirStatus();
        owner.updateElementStatus();
        owner.updateMenus();

        owner.updateToolbar();
    }
}
