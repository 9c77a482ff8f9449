package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a ensemble run node from the explorer tree
 *
 */
public class RemoveEnsembleRunNodeTask extends ExplorerTask {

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
	public RemoveEnsembleRunNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Run node
	 */
	public void run() {
		ExplorerTreeModel model = (ExplorerTreeModel) getExplorerTree().getModel();
		ExplorerNode runFolder = getExplorerTree().findFolder(Messages.getMessage("PE3_Runs"));
		// The runs folder is found before removal; if it is null while the run exists, the empty
		// check throws and is only logged.
		ExplorerNode runNode = getExplorerTree().findRunNode(nodeName);
		if (runNode != null) {
			getPanel().setBusy(true);
			try {
				model.removeNodeFromParent(runNode);
				// The runs folder goes once its last run is removed.
				if (runFolder.getChildCount() == 0) {
					model.removeNodeFromParent(runFolder);
				}
			} catch (Exception e) {
				Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			} finally {
				getPanel().setBusy(false);
			}
			// Refresh only when the panel is in mode 2.
			if (getMode() == 2) {
				getPanel().refresh();
			}
		}
	}
}
