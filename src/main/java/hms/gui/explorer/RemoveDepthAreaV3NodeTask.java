package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed V3 depth area node.
public class RemoveDepthAreaV3NodeTask extends ExplorerTask {
	private String areaName;

	public RemoveDepthAreaV3NodeTask(String areaName) {
		this.areaName = areaName;
	}

	@Override
	public void run() {
		ExplorerTreeModel treeModel = (ExplorerTreeModel) getResultsTree().getModel();

		ExplorerNode depthAreaFolderNode = getResultsTree().findRootChild(Messages.getText("PE3_DepthArea"));
		// The area node is looked up by its name through findBasinChild.
		ExplorerNode depthAreaNode = getResultsTree().findDepthAreaNode(areaName);
		if (depthAreaNode != null) {
			getExplorer().adjustLoadDepth(true);
			try {
				treeModel.removeNodeFromParent(depthAreaNode);

				// Last node among depth areas is being removed;
				// remove the folder node.
				if (depthAreaFolderNode.getChildCount() == 0) {
					treeModel.removeNodeFromParent(depthAreaFolderNode);
				}
			} catch (Exception ex) {
				// Any removal failure is logged. The load depth is restored in finally either way.
				Logger logger = Logger.getAnonymousLogger();
				logger.log(Level.SEVERE, ex, ex::getMessage);
			} finally {
				getExplorer().adjustLoadDepth(false);
			}

			// Reset the explorer view for this selection count.
			if (getViewMode() == 2) {
				getExplorer().closeProject2();
			}
		}
	}
}
