/*
 * Relays a run manager's events to the explorer by run name. A deleted run inserts a run node and
 * calls the project node method, an opened run removes a run node and refreshes the project node,
 * and an update replaces nodes from old name to new. All drop silently after detach.
 */
package hms.gui.explorer;

import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

class ProjectItemListener extends RunLink {

  private ExplorerPanel explorer;

  ProjectItemListener(RunManager manager, ExplorerPanel explorer) {
    super(manager);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onRunDeleted(RunProject project) {
    try {
      this.explorer.insertRunNodeLater(project.getName());
      this.explorer.runProjectNode(project.getName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onRunOpened(RunProject project) {
    try {
      this.explorer.removeRunNodeLater(project.getName());
      this.explorer.runProjectNodeRefresh(project.getName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onRunUpdated(RunProject project, String oldName) {
    try {
      // Both replace calls take the old name first and the current run name second.
      this.explorer.replaceRunNodeLater(oldName, project.getName());
      this.explorer.replaceRunNodesLater(oldName, project.getName());
    } catch (NullPointerException npe) {
    }
  }
}
