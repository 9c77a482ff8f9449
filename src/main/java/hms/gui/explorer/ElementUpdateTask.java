/*
 * Updates one child node under a named basin in the project tree, setting either that child's
 * element description or its checked flag, depending on which constructor built the task, and then
 * repaints the tree.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

public class ElementUpdateTask extends ExplorerTask
{
	private String parentName;
	private String childName;
	private boolean flag;
	/** The element's new description, set by the description form only. */
	private String description;
	/**
	 * Chooses the update in run; it is true only through the description constructor, so the
	 * boolean constructor always sets the checked flag.
	 */
	private boolean setsDescription;

	public ElementUpdateTask (String parent, String child, boolean state)
	{
		parentName = parent;
		childName = child;
		flag = state;
	}

	/** Sets the description of the named element's entry instead of its checked flag. */
	public ElementUpdateTask (String parent, String child, String description)
	{
		parentName = parent;
		childName = child;
		this.description = description;
		this.setsDescription = true;
	}

	@Override
	public void run ()
	{
		ProjectListTreeNode parentNode = getProjectTree().findBasinChild(parentName);
		ProjectListTreeNode childNode = null;
		NodeData userObject = null;

		// Stops at the first child whose name matches by collator; if none matches, nothing
		// changes and no repaint happens.
		for (int index = 0; index < parentNode.getChildCount(); index++) {
			childNode = (ProjectListTreeNode) parentNode.getChildAt(index);
			userObject = (NodeData) childNode.getUserObject();

			if (DataUtil.getCollator().equals(userObject.getElement().getName(), childName)) {
				if (setsDescription) {
					userObject.getElement().setDescription(description);
				} else {
					userObject.setChecked(flag);
				}
				getProjectTree().repaint();
				break;
			}
		}	
	}
}
