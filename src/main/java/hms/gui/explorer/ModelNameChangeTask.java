package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

/**
 * ModelNameChangeTask simply changes the name of a model in our
 * model tree.
 */
public class ModelNameChangeTask extends ExplorerTask
{
	private String parentName;
	private String childName;
	private String newName;

	public ModelNameChangeTask (String parent, String child, String model)
	{
		parentName = parent;
		childName = child;
		newName = model;
	}

	@Override
	public void run ()
	{
		ProjectListTreeNode modelNode = null;
		NodeData modelData = null;
		ProjectListTreeNode child;
		NodeData userObjectData;
		
		// Search the child nodes to find the one with the old name.
		ProjectListTreeNode parentNode = getProjectTree().findBasinChild(parentName);
		// Only the first child whose name matches through the collator is renamed; with no match
		// nothing changes.
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			child = (ProjectListTreeNode) parentNode.getChildAt(i);
			userObjectData = (NodeData) child.getUserObject();
			if (DataUtil.getCollator().equals(userObjectData.getElement().getName(), childName)) {
				modelNode = child;
				modelData = userObjectData;
				break;
			}
		}
	
		// If we've found the correct node we'll fix its user object.
		if (modelNode != null && modelData != null) {

			// Replace the user object with a renamed copy.
			NodeData newModelData = new NodeData(modelData);
			newModelData.getElement().setName(newName);
			modelNode.setUserObject(newModelData);

			// Keep the view up to date.
			ProjectTree view = getProjectTree();
			((ProjectTreeModel) view.getModel()).nodeChanged(modelNode);
			view.revalidate();
			view.repaint();
		}
	}
}
