package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a run node from the explorer tree
 *
 */
public class RemoveRunNodeTask extends ExplorerTask {

	/**
	 * name for run node
	 */
	private String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for run node
	 */
	public RemoveRunNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Run node
	 */
	public void run() {
		DepthTreeModel model = (DepthTreeModel) getDepthTree().getModel();
		AnalysisTreeNode folder = getDepthTree().findAnalysisFolder(Messages.getMessage("PE2_Run"));
		if (folder != null) {
			AnalysisTreeNode grids = null;
			// Count taken before removal; 1 means the run folder is removed too, once nothing is
			// left in it.
			int childCount = folder.getChildCount();
			for (int i = 0; i < childCount; i++) {
				grids = (AnalysisTreeNode) folder.getChildAt(i);
				hms.NodeData userObject = (hms.NodeData) grids.getUserObject();
				if (hms.model.data.DataUtil.getComparator().compare(nodeName, userObject.getRecord().getName()) == 0) {
					getPanel().setBusy(true);
					try {
						model.removeNodeFromParent(grids);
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
			// Refresh only when the panel is in mode 1.
			if (getMode() == 1) {
				getPanel().refresh();
			}
		}
	}
}
