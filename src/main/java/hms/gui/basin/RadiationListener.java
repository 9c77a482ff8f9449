package hms.gui.basin;

import hms.model.met.radiation.shortwave.GriddedBristowCampbell;
import hms.model.met.radiation.shortwave.GriddedParamListener;

/**
 * Eliminates the possibility of NullPointerException by ensuring that
 * event listening stops if the MetGridPanel is disposed.
 */
class RadiationListener extends GriddedParamListener
{
	private MetGridPanel panel;
	final MetGridPanel owner;
	/** Creates new RadiationListener */
	public RadiationListener(MetGridPanel owner, MetGridPanel target, GriddedBristowCampbell model)
	{
		super(model);
		this.owner = owner;
		panel = target;
	}
	/**
	 * After release the panel is null, and the handler's catch drops any events that still arrive.
	 */
	@Override
	public void detach()
	{
		super.detach();
		panel = null;
	}
	@Override
	public void onTemperatureGridChanged(String newName)
	{
		try {
			panel.syncGridSelection(false);
		} catch (NullPointerException e) {
		}
	}
}
