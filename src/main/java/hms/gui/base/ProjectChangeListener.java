package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the owning dialog (the grid data dialog or the gage list) when a project is loaded; the
 * first constructor argument is not used.
 */
class ProjectChangeListener extends ProjectObserver {
    protected GridDataDialog owner;
    protected GageListDialog dialog;
    /**
     * Create an instance of a listener based on base functionality and 
     * connect to the project.
     * 
     * @param outerObj - the enclosing dialog
     * @param ownerObj - the dialog to which this listener is a part
     * @param mgr - the manager for the current project
     */
    public ProjectChangeListener(GridDataDialog outerObj, 
    		GridDataDialog ownerObj, ProjectManager mgr) {
        super(mgr);
        owner = ownerObj;
    }

    public ProjectChangeListener(GageListDialog owner, GageListDialog dialog, ProjectManager projectManager)
    {
        super(projectManager);
        this.dialog = dialog;
    }


    /* (non-Javadoc)
     * @see hms.model.ProjectObserver#detach()
     */
    @Override
    public void detach() {
    	super.detach();
    	// Clearing owner makes a later project load a no-op, because the resulting
    	// NullPointerException is swallowed below.
    	owner = null;
    	this.dialog = null;
    }

    /* (non-Javadoc)
     * @see hms.model.ProjectObserver#onProjectClosing(hms.model.Project)
     */
    @Override
    public void onProjectClosing(Project newProject) {
        try {
            owner.closeWindow();
        } catch (NullPointerException npe) {}
        // After detach the dialog is null; the swallowed exception makes a late event a no-op.
        try { dialog.closeWindow(); }
        catch( NullPointerException npe ) {}
    }
}
