package hms.gui.explorer;

import hms.model.data.ProjectDataRegistry;

/**
 * Clears the compute tree selection when no compute is current any more.
 */
class RefreshTask extends ExplorerTask {

  @Override
  public void run() {
    if (getViewMode() == 1 && getAnalysisTree() != null && ProjectDataRegistry.getComputeSpec() == null) {
      getAnalysisTree().clearSelection();
    }
  }
}
