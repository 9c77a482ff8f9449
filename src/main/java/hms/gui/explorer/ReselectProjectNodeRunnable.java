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
		if (!explorer.showProjectNode(path, node))
		{
			SwingUtilities.invokeLater(new TreeSelectionRunnable(this));
		}
	}
}
