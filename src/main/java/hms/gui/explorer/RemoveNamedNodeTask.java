/*
 * Removes the child named by the given name from the compute tree's uncertainty group. If that
 * group then has no children left, the group itself is removed. When the view mode is 1, the
 * explorer's project is then closed.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveNamedNodeTask extends ExplorerTask {

  private String name;

  public RemoveNamedNodeTask(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    DepthTreeModel treeModel = (DepthTreeModel) getComputeTree().getModel();
    AnalysisTreeNode depthArea = getComputeTree().findRootChild(Messages.getText("PE2_Uncertainty"));
    // A tree without the group has nothing to remove, and the task stops before checking the view
    // mode.
    if (depthArea == null) {
      return;
    }
    final int size = depthArea.getChildCount();
    for (int i = 0; i < size; i++) {
      AnalysisTreeNode node = (AnalysisTreeNode) depthArea.getChildAt(i);
      NodeData data = (NodeData) node.getUserObject();
      // Names are compared with the shared collator, so the match follows its equality rules
      // rather than exact character equality.
      if (DataUtil.getCollator().compare(this.name, data.getElement().getName()) == 0) {
        // The load depth is raised around the removal and lowered in finally, so it returns to its
        // level even when removal throws. The failure is logged, and the loop stops after the
        // first match either way.
        getExplorer().adjustLoadDepth(true);
        try {
          treeModel.removeNodeFromParent(node);
        } catch (Exception e) {
          Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
        } finally {
          getExplorer().adjustLoadDepth(false);
        }
        break;
      }
    }
    // size is the count taken before removal. A group that held one child therefore loses its own
    // node as well.
    if (size == 1) {
      treeModel.removeNodeFromParent(depthArea);
    }
    if (getViewMode() == 1) {
      getExplorer().closeProject2();
    }
  }
}
