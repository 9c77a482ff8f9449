package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a terrain node from the explorer tree
 *
 */
public class RemoveTerrainNodeTask extends ExplorerTask {

	/**
	 * name for Terrain node
	 */
	private String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for Terrain node
	 */
	public RemoveTerrainNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Terrain node
	 */
	public void run() {
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		ProjectListTreeNode folder = getProjectTree().findRootChild(Messages.getMessage("PE1_Terrain"));
		if (folder != null) {
			ProjectListTreeNode methods = null;
			// Count taken before removal; 1 means the terrain folder is removed too, once nothing
			// is left in it.
			int childCount = folder.getChildCount();
			for (int i = 0; i < childCount; i++) {
				methods = (ProjectListTreeNode) folder.getChildAt(i);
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
			if (childCount == 1 && folder.getChildCount() == 0) {
				model.removeNodeFromParent(folder);
			}
		}
	}
}
