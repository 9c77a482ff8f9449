package hms.gui.explorer;

import hms.Hms;
import hms.model.Project;

import javax.swing.AbstractAction;

/**
 * ExplorerAction is an abstract superclass giving actions access to the
 * explorer panel, its project, its project tree and its view mode.
 */
public abstract class ExplorerAction extends AbstractAction
{
	public ExplorerAction (String name)
	{
		super(name);
	}
		
	/**
	 * Each accessor looks the panel up again through Hms.hmsFrame(), so it always reflects the
	 * panel's current project and mode.
	 */
	protected static ExplorerPanel getExplorer ()
	{
		return Hms.hmsFrame().getExplorerPanel();
	}

	protected static Project getProject ()
	{
		return Hms.hmsFrame().getExplorerPanel().getProject();		
	}

	protected static ProjectTree getTree ()
	{
		return getExplorer().getProjectTree();
	}
	
	protected static int getMode ()
	{
		return getExplorer().getViewMode();
	}
}
