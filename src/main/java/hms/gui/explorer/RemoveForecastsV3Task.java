package hms.gui.explorer;

import hms.Messages;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// Update tree explorer with the removed V3 forecast children nodes.
public class RemoveForecastsV3Task extends ExplorerTask {
	private String forecastsName;

	public RemoveForecastsV3Task(String forecastsName) {
		this.forecastsName = forecastsName;
	}

	@Override
	public void run() {
		ExplorerTreeModel treeModel = (ExplorerTreeModel) getResultsTree().getModel();

		// Find forecasts root node.
		ExplorerNode forecastFolderNode = getResultsTree().findRootChild(Messages.getText("PE3_Forecasts"));

		// Find forecast child node.
		List children = getResultsTree().findForecastNodes(forecastsName, true);
		if (children.size() > 0) {
			// All removals, including the folder's, share one load-depth bracket that is closed in
			// finally.
			getExplorer().adjustLoadDepth(true);
			try {
				Iterator i = children.iterator();
				while (i.hasNext()) {
					ExplorerNode node = (ExplorerNode) i.next();

					// Remove children.
					treeModel.removeNodeFromParent(node);
				}

				// Remove folder.
				if (forecastFolderNode.getChildCount() == 0) {
					treeModel.removeNodeFromParent(forecastFolderNode);
				}
			} catch (Exception ex) {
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
