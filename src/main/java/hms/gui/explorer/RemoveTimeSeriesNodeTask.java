package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a time series node from the explorer
 * tree
 *
 */
public class RemoveTimeSeriesNodeTask extends ExplorerTask {

	/**
	 * name for time series
	 */
	private String nodeName;

	/**
	 * gage type
	 */
	private hms.model.data.gage.GageType series;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for time series
	 * @param gage
	 *            gage type
	 */
	public RemoveTimeSeriesNodeTask(String name, hms.model.data.gage.GageType gage) {
		this.nodeName = name;
		this.series = gage;
	}

	/**
	 * Remove time series node
	 */
	public void run() {
		ProjectListTreeNode node = null;
		node = getProjectTree().findGageChild(nodeName, series);
		if (node != null) {
			ProjectListTreeNode gageFolder = null;
			gageFolder = getProjectTree().findGageFolder(series);
			// The count is taken before removal, so a value of 1 means the gage folder is empty
			// after the node goes.
			int childCount = gageFolder.getChildCount();
			ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
			getPanel().setBusy(true);
			try {
				model.removeNodeFromParent(node);
			} catch (Exception e) {
				Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			} finally {
				getPanel().setBusy(false);
			}
			// This runs outside the try block, so an exception here is not logged and propagates
			// from the task.
			if (childCount == 1) {
				model.removeNodeFromParent(gageFolder);
				ProjectListTreeNode tsFolder = getProjectTree().findRootChild(Messages.getMessage("PE1_TS"));
				// The time series root folder goes only when no gage folder of any type is left
				// under it.
				if (tsFolder.getChildCount() == 0) {
					model.removeNodeFromParent(tsFolder);
				}
			}
		}
	}
}
