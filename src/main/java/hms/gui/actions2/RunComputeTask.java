package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Shows the global summary for the current compute, but only for a RUN compute.
 */
class RunComputeTask implements Runnable {
  // fields
  final GlobalSummaryAction owner;

  // construction
  RunComputeTask(final GlobalSummaryAction owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();

    // Other compute types, and no current compute (as the element summary), do nothing here.
    if (spec != null && spec.getType().equals(ComputeType.RUN)) {
      Hms.hmsDialogManager().showGlobalSummary(spec.getName(), spec.getType());
    }
  }
}
