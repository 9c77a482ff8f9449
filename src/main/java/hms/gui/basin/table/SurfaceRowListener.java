/*
 * Listens to one gridded surface and calls refresh on the owning surface table model whenever a
 * parameter changes. The model detaches these listeners on reload, dispose and release.
 */
package hms.gui.basin.table;

import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.SurfaceParameterListener;

class SurfaceRowListener extends SurfaceParameterListener
{
	final AbstractSurfaceTableModel owner;


	SurfaceRowListener(AbstractSurfaceTableModel owner, GriddedDynamicSurface surface)
	{
		super(surface);
		this.owner = owner;
	}


	@Override
	public void onChange()
	{
		owner.refresh();
	}

}
