package hms.gui.explorer;

/**
 * Removes one leaf found by three keys, with no busy flag, refresh or cleanup of emptied parent
 * folders.
 */
public class RemoveNodeByKeysTask extends ExplorerTask {
	private final String firstKey;
	private final String secondKey;
	private final String thirdKey;

	/**
	 * Constructor, specifying three keys which uniquely identify an item in the
	 * project tree.
	 *
	 * @param firstKey  Project (1) folder item name
	 * @param secondKey Project (1) category name
	 * @param thirdKey  object name
	 */
	public RemoveNodeByKeysTask(String firstKey, String secondKey, String thirdKey) {
		this.firstKey = firstKey;
		this.secondKey = secondKey;
		this.thirdKey = thirdKey;
	}

	@Override
	public void run() {
		ProjectTree tree = getProjectTree();
		if (tree == null)
			return;
		ProjectListTreeNode node = tree.findNestedLeaf(firstKey, secondKey, thirdKey);
		// A missing leaf is ignored, so removing an item that is not shown does nothing.
		if (node != null) {
			((ProjectTreeModel) getProjectTree().getModel()).removeNodeFromParent(node);
		}
	}
}
