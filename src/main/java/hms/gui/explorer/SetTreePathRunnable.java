/*
 * A Runnable that, when run, sets the explorer compute tree's selection to a fixed path through
 * its selection model, which must be a DefaultTreeSelectionModel or the cast fails.
 */
package hms.gui.explorer;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

class SetTreePathRunnable implements Runnable
{
	final TreePath path;
	final ExplorerPanel explorer;

	SetTreePathRunnable(ExplorerPanel explorer, TreePath path)
	{
		this.explorer = explorer;
		this.path = path;
	}

	@Override
	public void run()
	{
		DefaultTreeSelectionModel sel = (DefaultTreeSelectionModel) explorer.getComputeTree().getSelectionModel();
		sel.setSelectionPath(path);
	}
}
