/*
 * Reads the current compute specification from the project registry. Only when its type is
 * depth-area does it have the dialog manager open the depth-area analysis under that
 * specification's name; other types do nothing.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class SpecificationDialogRunnable implements Runnable {
    final ShowSpecificationDialogAction  parent;

    SpecificationDialogRunnable(ShowSpecificationDialogAction parent) {
    this.parent=parent;
    }

    @Override
    public void run() {
        final ComputeSpecification cspec;
        cspec = ProjectDataRegistry.getComputeSpec();
        if (cspec.getType().equals(ComputeType.DEPTH_AREA)) {
            Hms.hmsDialogManager().openDepthAreaAnalysis(cspec.getName());
        }
    }
}
