/*
 * Forwards change events from a gridded simple surface to its StorageInfiltrationPanel. Each
 * handler ignores the passed value and has the panel reread the model. The panel detaches the
 * adapter in dispose.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.surface.GriddedSimpleListener;
import hms.model.basin.surface.GriddedSimpleSurface;

/**
 * A {@link GriddedSimpleListener} for {@link StorageInfiltrationPanel}.
 */
class StorageInfiltrationAdapter extends GriddedSimpleListener
{
	/**
	 * Panel that owns this adapter and receives its refresh calls.
	 */
	final StorageInfiltrationPanel panel;

	StorageInfiltrationAdapter(StorageInfiltrationPanel panel, GriddedSimpleSurface model)
	{
		super(model);

		this.panel = panel;
	}

	@Override
	public void onSurfaceChanged(ParameterValue value)
	{
		panel.updateSurface();
	}

	@Override
	public void onStorageInitTypeChanged(GridType type)
	{
		panel.updateStorageType();
	}

	@Override
	public void onMaxSurfaceGridChanged(String name)
	{
		panel.updateMaxSurface();
	}

}
