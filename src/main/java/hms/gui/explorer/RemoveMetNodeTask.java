package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a met node from the explorer tree.
 *
 */
public class RemoveMetNodeTask extends ExplorerTask {

	/**
	 * name of met node
	 */
	private String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of met node
	 */
	public RemoveMetNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Met node
	 */
	public void run() {
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		ProjectListTreeNode met = getProjectTree().findRootChild(Messages.getMessage("PE1_Met"));
		if (met != null) {
			ProjectListTreeNode methods = null;
			// Count taken before removal; a value of 1 means the met folder is now empty, and the
			// whole folder is removed.
			int childCount = met.getChildCount();
			for (int i = 0; i < childCount; i++) {
				methods = (ProjectListTreeNode) met.getChildAt(i);
				hms.NodeData userObject = (hms.NodeData) methods.getUserObject();
				// Only the first node whose record name matches under the data comparator is
				// removed.
				if (hms.model.data.DataUtil.getComparator().compare(nodeName, userObject.getRecord().getName()) == 0) {
					getPanel().setBusy(true);
					try {
						model.removeNodeFromParent(methods);
					} catch (Exception e) {
						Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
					} finally {
						getPanel().setBusy(false);
					}
					break;
				}
			}
			if (childCount == 1 && met.getChildCount() == 0) {
				model.removeNodeFromParent(met);
			}
		}
	}
}
