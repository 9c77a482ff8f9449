package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a trial node from the explorer tree
 *
 */
public class RemoveEnsembleTrialTask extends ExplorerTask {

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
	public RemoveEnsembleTrialTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Trial node
	 */
	public void run() {
		ExplorerTreeModel model = (ExplorerTreeModel) getExplorerTree().getModel();
		// The folder lookup happens before removal; a null folder with an existing trial makes the
		// empty check throw, which is only logged.
		ExplorerNode trialFolder = getExplorerTree().findFolder(Messages.getMessage("PE3_Trial"));
		ExplorerNode trialNode = getExplorerTree().findTrialNode(nodeName);
		if (trialNode != null) {
			getPanel().setBusy(true);
			try {
				model.removeNodeFromParent(trialNode);
				// The trial folder is dropped once its last trial is removed.
				if (trialFolder.getChildCount() == 0) {
					model.removeNodeFromParent(trialFolder);
				}
			} catch (Exception e) {
				Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			} finally {
				getPanel().setBusy(false);
			}
			if (getMode() == 2) {
				getPanel().refresh();
			}
		}
	}
}
