package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

	/**
	 * Closes the gage list when another project loads.
	 */
	class ProjectChangeListener extends ProjectObserver
	{
		protected GageListDialog dialog;
		final GageListDialog owner;
		
		public ProjectChangeListener(GageListDialog owner, GageListDialog dialog, ProjectManager projectManager)
		{
			super(projectManager);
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
		public void onProjectLoaded(Project project)
		{
			// After detach the dialog is null; the swallowed exception makes a late event a no-op.
			try { dialog.closeWindow(); }
			catch( NullPointerException npe ) {}
		}
	}
