/*
 * A Runnable that, when run, selects the stored path of a ReselectProjectNodeRunnable on that
 * object's explorer project tree, reading both fields only at run time.
 */
package hms.gui.explorer;

import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionRunnable implements Runnable
{
	final ReselectProjectNodeRunnable context;

	TreeSelectionRunnable(ReselectProjectNodeRunnable context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		DefaultTreeSelectionModel sel = (DefaultTreeSelectionModel) context.explorer.getProjectTree().getSelectionModel();
		sel.setSelectionPath(context.path);
	}
}
