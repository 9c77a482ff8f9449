/*
 * Mirrors an optimization collection's trial projects into the explorer by trial name. Adding one
 * creates a trial entry and a project node, removing one drops the entry and refreshes its node,
 * and a rename runs two deferred node calls from old name to new.
 */
package hms.gui.explorer;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;

class GageEventListener extends OptimizerAdapter {

  /**
   * Package-private rather than private, so other code in this package can read or replace the
   * reference.
   */
  ExplorerPanel explorer;

  GageEventListener(OptimizationCollection optimizer, ExplorerPanel explorer) {
    super(optimizer);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void addParameter(TrialProject trial) {
    try {
      this.explorer.addTrial(trial.getName());
      this.explorer.trialProjectNode(trial.getName());
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void removeParameter(TrialProject projectKey) {
    try {
      this.explorer.removeTrial(projectKey.getName());
      this.explorer.trialProjectNodeRefresh(projectKey.getName());
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void addParameter(TrialProject trial, String oldName) {
    try {
      // The replace call runs before the add call, and both take the old name first.
      this.explorer.replaceTrialNodeLater(oldName, trial.getName());
      this.explorer.addTrialNodeLater(oldName, trial.getName());
    } catch (NullPointerException e) {
    }
  }
}
