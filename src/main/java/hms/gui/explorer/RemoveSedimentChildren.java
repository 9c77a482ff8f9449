package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;

/**
 * Removes the first sediment child of each element under the named basin node: EROSION under
 * subbasins, CHANNELSEDIMENT under reaches, and DIVERSION_SEDIMENT, SOURCE_SEDIMENT and
 * RESERVOIR_SEDIMENT under their elements. Other element types are left untouched.
 */
public class RemoveSedimentChildren extends ExplorerTask
{
	private String name;

	public RemoveSedimentChildren (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		// Our task is to remove the sediment nodes from the basin model
		// layer.  We need to look for the sediment nodes within subbasins,
		// reaches, sources, reservoirs and diversions.  If we have any of 
		// these, then we'll need the sediment nodes to be removed from the
		// project tree.

		// 1a. Find the basin node so we can search its children. 
		ProjectListTreeNode basinNode = getProjectTree().findBasinChild(name);	
		if (basinNode == null) {
			return;
		}

		// 1b. Now find children within the basin node.
		int childCount = basinNode.getChildCount();
		ProjectListTreeNode child;
		NodeData userObject;
		NodeType type;
		int grandChildCount;
		// childCount stays valid across the loop because only grandchildren are removed, never the
		// basin's own children.
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();

		for (int i = 0; i < childCount; i++) {
			child = (ProjectListTreeNode) basinNode.getChildAt(i);
			userObject = (NodeData) child.getUserObject();
			type = userObject.getType();

			// Check for erosion nodes that may be in the subbasins.
			if (type.equals(NodeType.SUBBASIN)) {

				// Find an erosion node to be deleted.
				grandChildCount = child.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					ProjectListTreeNode erosionNode = (ProjectListTreeNode) child.getChildAt(j);
					if (((NodeData) erosionNode.getUserObject()).getType().equals(NodeType.EROSION)) {
						// If the sediment node is found, remove it.
						model.removeNodeFromParent(erosionNode);
						// Stopping right after the removal is required: later siblings shift down
						// and grandChildCount is stale, so going on could skip a node or index
						// past the end. At most one node per element is removed.
						break;
					}
				}

			} else if (type.equals(NodeType.REACH)) {
				// Find an sediment node (if any), and delete it.
				grandChildCount = child.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					ProjectListTreeNode sediNode = (ProjectListTreeNode) child.getChildAt(j);
					if (((NodeData) sediNode.getUserObject()).getType().equals(NodeType.CHANNELSEDIMENT)) {
						model.removeNodeFromParent(sediNode);
						break;
					}
				}

			} else if (type.equals(NodeType.DIVERSION)) {
				// Find the sediment node within the diversion element, 
				// and delete it.
				grandChildCount = child.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					ProjectListTreeNode sediNode = (ProjectListTreeNode) child.getChildAt(j);
					if (((NodeData) sediNode.getUserObject()).getType().equals(NodeType.DIVERSION_SEDIMENT)) {
						model.removeNodeFromParent(sediNode);
						break;
					}
				}

			} else if (type.equals(NodeType.SOURCE)) {
				// Find the sediment node (if any), and delete it.
				grandChildCount = child.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					ProjectListTreeNode sediNode = (ProjectListTreeNode) child.getChildAt(j);
					if (((NodeData) sediNode.getUserObject()).getType().equals(NodeType.SOURCE_SEDIMENT)) {
						model.removeNodeFromParent(sediNode);
						break;
					}
				}

			} else if (type.equals(NodeType.RESERVOIR)) {
				// Find the sediment node (if any), and delete it.
				grandChildCount = child.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					ProjectListTreeNode sediNode = (ProjectListTreeNode) child.getChildAt(j);
					if (((NodeData) sediNode.getUserObject()).getType().equals(NodeType.RESERVOIR_SEDIMENT)) {
						model.removeNodeFromParent(sediNode);
						break;
					}
				}
			}
		}
	}
}
