package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyListener;
import hms.model.basin.canopy.CropCoefficientMethod;

/**
 * Copies a dynamic canopy's initial storage into its row, and moves the row's coefficient
 * listener to the canopy's new crop coefficient method when the method is replaced.
 */
class CanopyStorageListener extends CanopyListener
{
	final CanopyParameters owner;

	CanopyStorageListener(CanopyParameters owner, CanopyElement canopy)
	{
		super(canopy);
		this.owner = owner;
	}

	@Override
	public void initialStorageChanged(ParameterValue value)
	{
		owner.setInitialStorage(value.toString());
	}

	@Override
	public void cropCoefficientChanged(final CropCoefficientMethod method)
	{
		owner.updateCanopyModel();
	}
}
