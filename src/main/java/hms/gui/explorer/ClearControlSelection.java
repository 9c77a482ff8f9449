/*
 * Clears the project tree's selection, in view mode 0 only, when the selected node is the named
 * control; any other selection stays untouched.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;

import javax.swing.tree.TreePath;

public class ClearControlSelection extends ExplorerTask
{
	private String name;

	public ClearControlSelection (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		if (getViewMode() == 0) {
			TreePath selection = getProjectTree().getSelectionPath();
			
			if (selection != null) {
				ProjectListTreeNode node = (ProjectListTreeNode) selection.getLastPathComponent();
				NodeData nodeData = (NodeData) node.getUserObject();
				NodeType type = nodeData.getType();
				
				// Names match through the shared collator rather than String.equals, so its
				// equality rules apply.
				if (type.equals(NodeType.CONTROL) && DataUtil.getCollator().equals(name, nodeData.getElement().getName())) {
					getProjectTree().clearSelection();
				}
			}	
		}
	}
}
