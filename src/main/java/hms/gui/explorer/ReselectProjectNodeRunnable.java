package hms.gui.explorer;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Shows the editor tabs of the selected project-tree node; when they cannot be shown, the
 * previous selection is restored later on the event thread.
 */
class ReselectProjectNodeRunnable implements Runnable
{
	final ExplorerPanel explorer;
	final TreePath path;
	final ProjectListTreeNode node;

	ReselectProjectNodeRunnable(ExplorerPanel explorer, TreePath path, ProjectListTreeNode node)
	{
		this.explorer = explorer;
		this.path = path;
		this.node = node;
	}

	@Override
	public void run()
	{
		// A node whose element's nodes were rebuilt since the click is shown as the node the
		// rebuild selected in its place.
		ProjectListTreeNode shown = node;
		if (!ProjectTreeBuilder.isUnderProject(node) && explorer.getProjectTree().getLastSelectedPathComponent() != null)
		{
			shown = (ProjectListTreeNode) explorer.getProjectTree().getLastSelectedPathComponent();
		}
		if (!explorer.showProjectNode(path, shown))
		{
			SwingUtilities.invokeLater(new TreeSelectionRunnable(this));
		}
	}
}
