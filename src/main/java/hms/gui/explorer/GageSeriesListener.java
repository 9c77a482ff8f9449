/*
 * Keeps the parameter nodes of one trial project in step with the explorer. A name change rebuilds
 * them, one event appends a node, and another removes the last node. All use the watched compute's
 * name and drop silently after detach.
 */
package hms.gui.explorer;

import hms.model.optimization.OptimizationProjectAdapter;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.TrialProject;

class GageSeriesListener extends OptimizationProjectAdapter {

  private ExplorerPanel explorer;

  GageSeriesListener(TrialProject trialProject, ExplorerPanel explorer) {
    super(trialProject);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void setOptimizationName(String oldName) {
    try {
      String name = getComputeName();
      // The count of optimization variables is passed along with the compute name. With three
      // variables, for example, the rebuild is asked for with size three.
      int size = ((TrialProject) getCompute()).getOptimizationVariables().size();
      this.explorer.rebuildTrialParamNodesLater(name, size);
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onOptimizationEvent(hms.model.optimization.OptimizationRun parameter) {
    try {
      this.explorer.appendTrialParamNodeLater(getComputeName());
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onOptimizationStart(hms.model.optimization.OptimizationRun parameter) {
    try {
      // This handler removes, while the event handler above appends, each under the current
      // compute name.
      this.explorer.removeLastTrialParamNodeLater(this.getComputeName());
    } catch (NullPointerException e) {
    }
  }

}
