/*
 * Enables the unspecified button for an open project with a basin record when anything is
 * selected, or, with nothing selected, when the basin model returns at least one element for
 * ElementType.UNSPECIFIED. The button is disabled first, so a missing project or record leaves it
 * off.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.util.List;

class UnspecifiedButtonUpdater implements Runnable {
    final MainFrame owner;

    UnspecifiedButtonUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.unspecifiedButton.setEnabled(false);
        if (owner.getProject() != null && ProjectDataRegistry.getBasinRecord() != null &&
                MainToolbar.hasOpenProject()) {
            int count = ProjectDataRegistry.getSelectionCount();
            // Any selection enables the button without checking element types; only the
            // empty-selection case acquires and releases the model.
            if (count < 1) {
                BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
                BasinModel2 basin = basinHandle.acquireModel();
                List names = basin.getElementsOfType(ElementType.UNSPECIFIED);
                if (names != null && names.size() > 0) {
                    owner.unspecifiedButton.setEnabled(true);
                }
                basinHandle.release();
            } else owner.unspecifiedButton.setEnabled(true);
        }
    }
}
