/*
 * Applies a reported rename to the explorer tree on the event thread. Then, if nothing is
 * selected, it looks the entry up by its new name, selects it and scrolls it into view.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.NodeData;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import javax.swing.tree.TreePath;

class RenameUpdate implements Runnable
{
  final RenameCallback owner;
  final String newName;

  RenameUpdate(RenameCallback owner, String newName)
  {
    this.owner = owner;
    this.newName = newName;
  }

  @Override
  public void run()
  {
    ProjectTreeModel model = (ProjectTreeModel)this.owner.model;
    ProjectListTreeNode node = (ProjectListTreeNode)this.owner.path.getLastPathComponent();
    // Read before any removal below, since the hydraulic lookup needs the parent's element name.
    ProjectListTreeNode parentNode = (ProjectListTreeNode)node.getParent();
    NodeData data = (NodeData)node.getUserObject();
    // Acts only when the element's name differs from the reported name under the collator. Kinds
    // outside the listed set are removed from their parent. The listed kinds get a copy of their
    // NodeData carrying the new name, and the tree is refreshed. A node that then has a same-named
    // sibling is removed.
    if (!DataUtil.getCollator().equals(data.getElement().getName(), this.newName)) {
      if ((!node.isHydraulic()) && (!node.isTerrain()) && (!node.isGrid()) && (!node.isPairedDataTable()) && (!node.isGage()) && (!node.isControl())) {
        model.removeNodeFromParent(node);
      }
      else {
        NodeData oldData = (NodeData)node.getUserObject();
        NodeData renamedData = new NodeData(oldData);
        renamedData.getElement().setName(this.newName);
        node.setUserObject(renamedData);
        model.nodeChanged(node);
        ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
        tree.revalidate();
        tree.repaint();
      }
      if (node.hasSiblingWithSameName()) {
        model.removeNodeFromParent(node);
      }
    }
    // Each node kind has its own lookup. Hydraulic nodes are searched under the parent's name, and
    // gage, table and grid nodes also by their element's value type. A kind with no branch, or a
    // null result, selects nothing.
    if (Hms.hmsFrame().getExplorer().getSelectedCount() == 0) {
      ProjectTree tree = Hms.hmsFrame().getExplorer().getProjectTree();
      ProjectListTreeNode found = null;
      if (node.isBasin()) {
        found = tree.findBasinChild(this.newName);
      }
      else if (node.isHydraulic()) {
        NodeData parentData = (NodeData)parentNode.getUserObject();
        found = tree.findNestedChild(parentData.getElement().getName(), this.newName);
      }
      else if (node.isMet()) {
        found = tree.findMetChild(this.newName);
      }
      else if (node.isControl()) {
        found = tree.findControlChild(this.newName);
      }
      else if (node.isGage()) {
        found = tree.findGageChild(this.newName, (GageType)data.getElement().getValue());
      }
      else if (node.isPairedDataTable()) {
        found = tree.findTableChild(this.newName, (PairedDataType)data.getElement().getValue());
      }
      else if (node.isGrid()) {
        found = tree.findGridVariableChild(this.newName, (DataType)data.getElement().getValue());
      }
      else if (node.isTerrain()) {
        found = tree.findTerrainChild(this.newName);
      }
      if (found != null) {
        TreePath foundPath = new TreePath(model.getPathToRoot(found));
        tree.setSelectionPath(foundPath);
        tree.scrollPathToVisible(foundPath);
      }
    }
  }
}
