/*
 * Removes one named child from a named frequency node in the compute tree, then, in view mode 1,
 * resets the explorer view and selects that frequency node. If no frequency node has the parent
 * name, nothing happens. Names match by the shared collator, not by plain string equality.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.model.data.DataUtil;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

// Update tree explorer with the removed frequency node.
public class RemoveFrequencyChildTask extends ExplorerTask {
	private final String parentName;
	private final String childName;

	public RemoveFrequencyChildTask(String parentName, String childName) {
		this.parentName = parentName;
		this.childName = childName;
	}

	@Override
	public void run() {
		AnalysisTreeNode parentNode = Objects.requireNonNull(getComputeTree()).findFrequencyNode(parentName);
		if (parentNode != null) {
			DepthTreeModel treeModel = (DepthTreeModel) getComputeTree().getModel();

			if (parentNode.getChildCount() > 0) {
				// The child count is read on each pass, but the loop breaks right after a removal.
				// So only the first child whose name matches is removed, and any later one with
				// the same name stays.
				for (int i = 0; i < parentNode.getChildCount(); i++) {
					AnalysisTreeNode childNode = (AnalysisTreeNode) parentNode.getChildAt(i);
					NodeData nodeData = (NodeData) childNode.getUserObject();

					if (DataUtil.getCollator().compare(childName, nodeData.getElement().getName()) == 0) {
						// The finally block lowers the load depth again even when the removal
						// throws. The exception is logged, not rethrown, so the view reset below
						// still runs.
						Objects.requireNonNull(getExplorer()).adjustLoadDepth(true);
						try {
							treeModel.removeNodeFromParent(childNode);
						} catch (Exception ex) {
							Logger logger = Logger.getAnonymousLogger();
							logger.log(Level.SEVERE, ex, ex::getMessage);
						} finally {
							getExplorer().adjustLoadDepth(false);
						}

						break;
					}
				}
			}

			// Refresh and select the parent for this selection count.
			if (getViewMode() == 1) {
				// This runs even when no child matched, so the parent is reselected in either
				// case.
				Objects.requireNonNull(getExplorer()).closeProject2();

				TreePath newPath = new TreePath(treeModel.getPathToRoot(parentNode));
				getComputeTree().setSelectionPath(newPath);
				getComputeTree().scrollPathToVisible(newPath);
			}
		}
	}
}
