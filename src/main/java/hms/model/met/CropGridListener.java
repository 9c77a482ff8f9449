package hms.model.met;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Listens to a grid referenced by the meteorologic model while its proxy is unloaded.
 */
class CropGridListener extends GridModelListener implements MetListener2
{
	final MetProxy owner;

	public CropGridListener(MetProxy owner, CropGrid grid)
	{
		super(grid);
		this.owner = owner;
	}

	@Override
	public void release()
	{
		super.detach();
	}
}
