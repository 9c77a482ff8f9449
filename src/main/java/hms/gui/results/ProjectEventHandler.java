/*
 * Relays project-cache notifications to a ParentFrame when they concern the owner's project,
 * matched by type and by name through DataUtil's comparer. An update closes the window. A notify
 * or series change schedules a full update when dirty and only an execution-time update otherwise;
 * a series change must also match the owner's variantName and description. After unregister the
 * panel is null, and the resulting NullPointerException in each callback is caught and ignored.
 */
package hms.gui.results;

import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;

class ProjectEventHandler extends ProjectListenerBase 
{
	final ParentFrame owner;
	private ParentFrame panel;
	
	public ProjectEventHandler(ParentFrame owner, ProjectCache pc, ParentFrame panel)
	{
		super(pc);
		this.owner = owner;
		this.panel = panel;
	}
	
	@Override
	public void unregister()
	{
		super.unregister();
		this.panel = null;
	}

	@Override
	public void onElementUpdate(ComputeBase project) {
		try {
			if (owner.project.getType().equals(project.getType()) && DataUtil.getComparer().equals(owner.project.getName(),
					project.getName())) {
				panel.closeWindow();
			}
		} catch (NullPointerException e) {
		}
	}
	
	@Override
	public void onElementNotify(ComputeBase project, boolean dirty) {
		try 
		{
			if (owner.project.getType().equals(project.getType()) && DataUtil.getComparer().equals(
					owner.project.getName(), project.getName())) {
				if (dirty)
					panel.scheduleUpdate();
				else
					panel.scheduleExecutionTimeUpdate();
			}
		}
		catch (NullPointerException e) {}
	}

	@Override
	public void onElementChange(ComputeBase project, String seriesName, String id, boolean dirty) {
		try 	{
			if (owner.project.getType().equals(project.getType()) && DataUtil.getComparer().equals(
					owner.project.getName(), project.getName()) && DataUtil.getComparer().equals(owner
					.variantName, seriesName) && DataUtil.getComparer().equals(owner
					.description, id)) {
				if (dirty)
					panel.scheduleUpdate();
				else
					panel.scheduleExecutionTimeUpdate();
			}
		}
		catch (NullPointerException e) {}
	}
}
