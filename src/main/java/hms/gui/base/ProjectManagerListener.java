/*
 * Closes the met list dialog when the project manager reports that the project is closing.
 */
package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectManagerListener extends ProjectObserver
{
    
	protected ProjectListDialog dialog;
	
	final ProjectListDialog owner;
	
    public ProjectManagerListener(
    		final ProjectListDialog owner,
			ProjectListDialog dialog,
    		ProjectManager manager
    )
    {
        super(manager);
        
        
        
        this.owner = owner;
        this.dialog = dialog;
        
        
    }
    
    
    @Override
    public void detach()
    {
        super.detach();
        this.dialog = null;
    }
    
    
    
    @Override
    public void onProjectClosing(Project nil)
	{	
		// Once detach has cleared dialog, the resulting NullPointerException is caught, so a late
		// closing event does nothing.
		try {
			this.dialog.closeWindow();
		}
		catch(NullPointerException npe) {
		}
	}
    
}
