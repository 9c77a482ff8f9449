package hms.gui.explorer;

import hms.Messages;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a frequency run node from the explorer tree
 *
 */
public class RemoveFrequencyNodeTask extends ExplorerTask {

	/**
	 * name for frequency node
	 */
	private final String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for frequency node
	 */
	public RemoveFrequencyNodeTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove Frequency node
	 */
	public void run() {
		ExplorerTreeModel model = (ExplorerTreeModel) Objects.requireNonNull(getExplorerTree()).getModel();
		// The folder is looked up before the child is removed; if the frequency node exists but
		// the folder lookup returned null, the empty check below throws and is only logged.
		ExplorerNode frequencyFolder = getExplorerTree().findFolder(Messages.getMessage("PE3_Frequency"));
		ExplorerNode frequencyNode = getExplorerTree().findFrequencyNode(nodeName);
		if (frequencyNode != null) {
			Objects.requireNonNull(getPanel()).setBusy(true);
			try {
				model.removeNodeFromParent(frequencyNode);
				// Once the last frequency run is gone the empty folder is dropped as well, so the
				// tree never shows a bare frequency folder.
				if (frequencyFolder.getChildCount() == 0) {
					model.removeNodeFromParent(frequencyFolder);
				}
			} catch (Exception e) {
				Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			} finally {
				getPanel().setBusy(false);
			}

			// Refresh only when the panel is in mode 2, the mode the ensemble explorer tasks in
			// this package refresh in.
			if (getMode() == 2) {
				getPanel().refresh();
			}
		}
	}
}
