/*
 * Forwards project events to the met list dialog: a changed met adds its name, a renamed item
 * removes the old name and adds the new one, and a removed file drops its name. Each call goes
 * through dialog, which detach clears.
 */
package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.met.MetProxy;

class ProjectListener extends ProjectListenerAdapter
{
	
    protected ProjectListDialog dialog;
        
    final ProjectListDialog owner;
    
    public ProjectListener(
    		final ProjectListDialog owner,
			ProjectListDialog dialog, Project project) {
    	
        super(project);
        
        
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
    public void onMetChanged(MetProxy met)
    {
    	dialog.addName(met.getName());
    }


    @Override
    public void onAttributeChanged(String oldName, String newName)
    {
        // Both calls queue tasks on the event thread in this order, so the remove runs before the
        // add.
        dialog.removeName(oldName);
        dialog.addName(newName);
    }
    
    
    @Override
    public void onFileRemoved(String name)
    {
    	dialog.removeName(name);
    }

}
