package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Listens for project events and dismisses the parameter dialog on the EDT.
 */
class ProjectListener extends ProjectObserver
{
	//#region class members
	ForecastParamDialog owner;
	//#endregion
	
	public ProjectListener(ForecastParamDialog parent, ForecastParamDialog owner, ProjectManager source)
	{
		super(source);
		this.owner = owner;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}
	
	/**
	 * Any project load closes the dialog. The close is queued on the EDT because this callback may
	 * arrive on another thread.
	 */
	@Override
	public void onProjectClosing(Project p)
	{
		// close this dialog
		SwingUtilities.invokeLater(new CloseDialogLaterTask(this));
	}
}
