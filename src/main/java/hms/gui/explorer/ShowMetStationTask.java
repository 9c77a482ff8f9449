package hms.gui.explorer;

import hms.model.met.MetModel;

import javax.swing.tree.TreePath;

/**
 * Rebuilds the child nodes of a met model's node in the project tree after its methods changed,
 * keeping the node's expanded state.
 */
class ShowMetStationTask implements Runnable {
  final ExplorerPanel explorer;
  final MetModel model;

  ShowMetStationTask(ExplorerPanel explorer, MetModel model) {
    this.explorer = explorer;
    this.model = model;
  }

  @Override
  public void run() {
    ProjectTree tree = explorer.getProjectTree();
    ProjectListTreeNode node = tree.findMetChild(model.name());
    if (node == null) {
      return;
    }
    ProjectTreeModel treeModel = (ProjectTreeModel) tree.getModel();
    boolean expanded = tree.isExpanded(new TreePath(treeModel.getPathToRoot(node)));
    while (node.getChildCount() > 0) {
      treeModel.removeNodeFromParent((ProjectListTreeNode) node.getChildAt(0));
    }
    explorer.addMetNodes(node, model, expanded);
  }
}
