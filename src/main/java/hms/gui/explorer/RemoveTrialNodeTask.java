package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a trial node from the explorer tree
 *
 */
public class RemoveTrialNodeTask extends ExplorerTask {

	/**
	 * name for trial node
	 */
	private String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for trial node
	 */
	public RemoveTrialNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Trial node
	 */
	public void run() {
		DepthTreeModel model = (DepthTreeModel) getDepthTree().getModel();
		AnalysisTreeNode folder = getDepthTree().findAnalysisFolder(Messages.getMessage("PE2_Trial"));
		if (folder != null) {
			AnalysisTreeNode grids = null;
			// Count taken before removal; 1 means the trial folder is removed too, once nothing
			// is left in it.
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
			// Refresh only when the panel is in mode 1, the mode of the analysis tree tasks.
			if (getMode() == 1) {
				getPanel().refresh();
			}
		}
	}
}
