package hms.gui.explorer;

import javax.swing.tree.TreePath;

/**
 * Class which contains tasks to remove last child node from the explorer tree
 *
 */
public class RemoveLastChildTask extends ExplorerTask {

	/**
	 * name for parent node
	 */
	private String nodeName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            parent node
	 */
	public RemoveLastChildTask(String name) {
		this.nodeName = name;
	}

	/**
	 * Remove last child node
	 */
	public void run() {
		AnalysisTreeNode node = getDepthTree().findTrialNode(nodeName);
		AnalysisTreeNode lastChild = null;
		if (node != null) {
			DepthTreeModel model = (DepthTreeModel) getDepthTree().getModel();
			// getLastChild throws NoSuchElementException when the node has no children; callers
			// must ensure there is at least one.
			lastChild = (AnalysisTreeNode) node.getLastChild();
			// No busy flag or exception logging surrounds this removal, unlike the other tasks.
			model.removeNodeFromParent(lastChild);
			// In mode 1 the parent is selected and scrolled into view so selection never points at
			// the removed child.
			if (getMode() == 1) {
				TreePath path = new TreePath(model.getPathToRoot(node));
				getDepthTree().setSelectionPath(path);
				getDepthTree().scrollPathToVisible(path);
			}
		}
	}
}
