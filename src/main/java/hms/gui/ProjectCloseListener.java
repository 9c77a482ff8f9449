/*
 * Closes the dialog when the project manager reports a project closing. detach drops the dialog
 * reference, so any later callback hits null and the empty NullPointerException catch makes it do
 * nothing.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

//
// listener class that closes the dialog on project events
//
class ProjectCloseListener extends ProjectObserver
{
    protected SpecialSelectDialog dialog;
 
    public ProjectCloseListener(SpecialSelectDialog outer, SpecialSelectDialog dialog, ProjectManager engine)
    {
        super(engine);
        this.dialog = dialog;
    }
 
    @Override
    public void detach()
    {
        super.detach();
        this.dialog = null;
    }
 
    @Override
    public void onProjectClosing(Project p)
    {
        try {
            dialog.closeDialog();
        } catch(NullPointerException ex) { }
    }
}
