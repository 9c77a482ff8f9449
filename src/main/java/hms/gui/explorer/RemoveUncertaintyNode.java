package hms.gui.explorer;

import hms.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes an uncertainty node, and the uncertainty folder node
 * once it has no children left.
 */
public class RemoveUncertaintyNode extends ExplorerTask
{
	private String name;

	public RemoveUncertaintyNode (String name)
	{
		this.name = name;
	}

	@Override
	public void run ()
	{
		ExplorerTreeModel treeModel = (ExplorerTreeModel) getResultsTree().getModel();
		ExplorerNode uncertainty = getResultsTree().findRootChild(Messages.getText("PE3_Uncertainty"));

		// Find the thing we're removing.
		ExplorerNode run2Node = getResultsTree().findUncertaintyNode(name);

		if (run2Node != null) {
			// Load depth is raised around the removals and always lowered in finally, even if a
			// removal throws.
			getExplorer().adjustLoadDepth(true);

			try {
				// Now we update the treemodel so the change sticks.
				treeModel.removeNodeFromParent(run2Node);
				// The folder node is dropped only once its last child is gone.
				if (uncertainty.getChildCount() == 0) {
					treeModel.removeNodeFromParent(uncertainty);
				}
			} catch (Exception e) {
				// Logged, not rethrown, so the selected count check below still runs.
				Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
			} finally {
				getExplorer().adjustLoadDepth(false);
			}

			if (getViewMode() == 2) {
				getExplorer().closeProject2();
			}
		}
	}
}
