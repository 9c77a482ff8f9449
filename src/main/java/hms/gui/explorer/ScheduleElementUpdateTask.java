package hms.gui.explorer;

import java.util.logging.Level;

import javax.swing.tree.TreePath;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

/**
 * Rebuilds the child nodes of a basin element in the project tree after the element changed,
 * keeping the element node's expanded state. The node builder follows the element type.
 */
class ScheduleElementUpdateTask implements Runnable {
  final ExplorerPanel explorer;
  final String basinName;
  final String elementName;

  ScheduleElementUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    this.explorer = explorer;
    this.basinName = basinName;
    this.elementName = elementName;
  }

  @Override
  public void run() {
    if (explorer.getProject() == null) {
      return;
    }
    ProjectTree tree = explorer.getProjectTree();
    ProjectListTreeNode node = tree.findNestedChild(basinName, elementName);
    if (node == null) {
      return;
    }
    BasinModel3 basinProxy = explorer.getProject().getBasinProxy(basinName);
    BasinModel2 basinModel = basinProxy.acquireModel();
    explorer.adjustLoadDepth(true);
    try {
      BasinElement2 element = basinModel.findElementByName(elementName);
      if (element == null) {
        return;
      }
      ProjectTreeModel treeModel = (ProjectTreeModel) tree.getModel();
      TreePath nodePath = new TreePath(treeModel.getPathToRoot(node));
      boolean expanded = tree.isExpanded(nodePath);
      TreePath selected = tree.getSelectionPath();
      while (node.getChildCount() > 0) {
        treeModel.removeNodeFromParent((ProjectListTreeNode) node.getChildAt(0));
      }
      ElementType type = element.getElementType();
      if (type.equals(ElementType.SUBBASIN)) {
        ProjectTreeBuilder.addElementNodes(tree, node, basinModel, element);
      } else if (type.equals(ElementType.REACH)) {
        ProjectTreeBuilder.addRouteNodes(tree, node, basinModel, element);
      } else if (type.equals(ElementType.RESERVOIR)) {
        ProjectTreeBuilder.addReservoirNodes(tree, node, basinModel, element);
      } else if (type.equals(ElementType.DIVERSION)) {
        ProjectTreeBuilder.addDiversionNodes(tree, node, basinModel, element);
      } else if (type.equals(ElementType.SOURCE)) {
        ProjectTreeBuilder.addSourceNodes(tree, node, basinModel, element);
      }
      if (expanded) {
        tree.expandPath(new TreePath(treeModel.getPathToRoot(node)));
      }
      // A node selected below the element (a structure clicked, its tab open) stays selected in
      // its rebuilt place; the tabs shown are kept, as the load depth holds.
      if (selected != null && nodePath.isDescendant(selected)) {
        ProjectListTreeNode same = node;
        for (int i = nodePath.getPathCount(); same != null && i < selected.getPathCount(); i++) {
          same = same.findChild(((ProjectListTreeNode) selected.getPathComponent(i)).getName());
        }
        if (same != null) {
          tree.setSelectionPath(new TreePath(treeModel.getPathToRoot(same)));
        }
      }
      nodesRebuilt(node, expanded);
    } catch (Exception e) {
      ExplorerPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    } finally {
      explorer.adjustLoadDepth(false);
      basinProxy.release();
    }
    tree.repaint();
  }

  /**
   * Called once the element's nodes stand again; nothing more to do here.
   */
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
  }
}
