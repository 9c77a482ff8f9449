/*
 * Enables the subbasin compute button when the selection contains at least one subbasin, or the
 * whole basin does if nothing is selected. The button is disabled first and stays so without a
 * project, a basin record or an open project. Each branch acquires the basin model from the
 * registry record and releases it after its check.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel3;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.util.Arrays;
import java.util.List;

class SubbasinButtonUpdater implements Runnable {
    final MainFrame owner;

    SubbasinButtonUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.subbasinComputeButton.setEnabled(false);
        if (owner.getProject() != null && ProjectDataRegistry.getBasinRecord() != null &&
                MainToolbar.hasOpenProject()) {
            int count = ProjectDataRegistry.getSelectionCount();
            // With no selection the whole basin is checked; for example, a basin with one subbasin
            // enables the button.
            if (count < 1) {
                BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
                BasinModel2 basin = basinHandle.acquireModel();
                List names = basin.getElementsOfType(ElementType.SUBBASIN);
                if (names != null && names.size() > 0) {
                    owner.subbasinComputeButton.setEnabled(true);
                }
                basinHandle.release();
            } else {
                String[] selection = ProjectDataRegistry.getSelectedNames();
                // The model filters the selected names down to subbasins; selecting only two
                // reaches yields an empty list, and the button stays disabled.
                List names = Arrays.asList(selection);

                BasinModel3 basinHandle = ProjectDataRegistry.getBasinRecord();
                BasinModel2 basin = basinHandle.acquireModel();
                List names2 = basin.getNamedElementsOfType(names, ElementType.SUBBASIN);
                if (names2 != null && names2.size() > 0) {
                    owner.subbasinComputeButton.setEnabled(true);
                }
                basinHandle.release();
            }
        }//End of subbasin test
    }
}
