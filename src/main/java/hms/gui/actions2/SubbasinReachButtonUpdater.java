/*
 * Sets the eight subbasin buttons, the three reach buttons and the subbasin-reach button from the
 * current basin selection and met record, disabling all twelve first. With a project, a basin
 * record and an open project, the subbasin group turns on when a subbasin is present and the reach
 * group when a reach is present. It looks at the selected elements if there are any and otherwise
 * at the whole basin model. The subbasin-reach button is decided separately and needs only a
 * project and a met record.
 */
package hms.gui.actions2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.util.List;

class SubbasinReachButtonUpdater implements Runnable {
    final MainFrame owner;

    SubbasinReachButtonUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.subbasinButton1.setEnabled(false);
        owner.subbasinButton2.setEnabled(false);
        owner.subbasinButton3.setEnabled(false);
        owner.subbasinButton4.setEnabled(false);
        owner.subbasinButton5.setEnabled(false);
        owner.subbasinButton6.setEnabled(false);
        owner.subbasinButton7.setEnabled(false);
        owner.subbasinButton8.setEnabled(false);
        owner.reachButton1.setEnabled(false);
        owner.reachButton2.setEnabled(false);
        owner.reachButton3.setEnabled(false);
        owner.subbasinReachButton.setEnabled(false);

        if (owner.getProject() != null && ProjectDataRegistry.getBasinRecord() != null &&
                MainToolbar.hasOpenProject()) {
            int count = ProjectDataRegistry.getSelectionCount();
            // With a selection, the element types come from the registry's basin array rather than
            // the model, so no model is acquired in this branch.
            if (count > 0) {
                BasinElement2[] basins = ProjectDataRegistry.getBasinArray();
                boolean hasSubbasin = false;
                // Each scan stops at its first match; for a selection of a junction, a subbasin
                // and a reach, the first loop stops at index 1 and the second at index 2, enabling
                // both groups.
                for (int i = 0; i < basins.length; i++) { //Check for Subbasins
                    if (basins[i].getElementType().equals(ElementType.SUBBASIN)) {
                        hasSubbasin = true;
                        break;
                    }
                }
                if (hasSubbasin) {
                    owner.subbasinButton1.setEnabled(true);
                    owner.subbasinButton2.setEnabled(true);
                    owner.subbasinButton3.setEnabled(true);
                    owner.subbasinButton4.setEnabled(true);
                    owner.subbasinButton5.setEnabled(true);
                    owner.subbasinButton6.setEnabled(true);
                    owner.subbasinButton7.setEnabled(true);
                    owner.subbasinButton8.setEnabled(true);
                }
                boolean hasReach = false;
                for (int i = 0; i < basins.length; i++) { //Check for Reaches
                    if (basins[i].getElementType().equals(ElementType.REACH)) {
                        hasReach = true;
                        break;
                    }
                }
                if (hasReach) {
                    owner.reachButton1.setEnabled(true);
                    owner.reachButton2.setEnabled(true);
                    owner.reachButton3.setEnabled(true);
                }
            } else {
                //Check for both Subbasins and Reaches
                BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
                // The model is acquired here and released only after both type checks.
                BasinModel2 basin = basinHandle.acquireModel();
                List names = basin.getElementsOfType(ElementType.SUBBASIN);
                if (names != null && names.size() > 0) {
                    owner.subbasinButton1.setEnabled(true);
                    owner.subbasinButton2.setEnabled(true);
                    owner.subbasinButton3.setEnabled(true);
                    owner.subbasinButton4.setEnabled(true);
                    owner.subbasinButton5.setEnabled(true);
                    owner.subbasinButton6.setEnabled(true);
                    owner.subbasinButton7.setEnabled(true);
                    owner.subbasinButton8.setEnabled(true);
                }
                List names2 = basin.getElementsOfType(ElementType.REACH);
                if (names2 != null && names2.size() > 0) {
                    owner.reachButton1.setEnabled(true);
                    owner.reachButton2.setEnabled(true);
                    owner.reachButton3.setEnabled(true);
                }
                basinHandle.release();
            }
        }
        // This test does not depend on the basin checks above; a project with a met record but no
        // basin record still enables the subbasin-reach button.
        if (owner.getProject() != null && ProjectDataRegistry.getMetRecord() != null) {
            owner.subbasinReachButton.setEnabled(true);
        }

    }
}
