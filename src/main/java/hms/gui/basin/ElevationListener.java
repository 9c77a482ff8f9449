/*
 * Watches a Fao56LongwaveRadiation and, on each elevation change, asks the MetElevationPanel to
 * refresh its elevation field. After dispose clears the panel, the NullPointerException from a
 * late callback is caught, so the callback does nothing.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.radiation.longwave.Fao56LongwaveRadiation;
import hms.model.met.radiation.longwave.Fao56LongwaveRadiationObserver;

class ElevationListener extends Fao56LongwaveRadiationObserver {

	private MetElevationPanel panel;

    final MetElevationPanel owner;

	public ElevationListener(MetElevationPanel owner, MetElevationPanel panel, Fao56LongwaveRadiation radiation) {
		super(radiation);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void dispose() {
		super.dispose();

		panel = null;
	}

	@Override
	public void onElevationChanged(ParameterValue newElevation) {
		try {
			panel.refreshElevation();
		} catch (NullPointerException npe) {
		}
	}
}
