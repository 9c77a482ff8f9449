/*
 * Watches a Fao56LongwaveMethod and, on each relay coordinate update, asks the MetStationPanel to
 * refresh its longitude values. After dispose clears the panel, a late callback's
 * NullPointerException is caught and ignored.
 */
package hms.gui.basin;

import hms.geo.CoordinateValue;
import hms.model.met.radiation.longwave.Fao56LongwaveMethod;
import hms.model.met.radiation.longwave.Fao56ObserverListener;

class MetRadiationListener extends Fao56ObserverListener {

	private MetStationPanel panel;

    final MetStationPanel owner;

	public MetRadiationListener(MetStationPanel owner, MetStationPanel panel, Fao56LongwaveMethod radiation) {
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
	public void onRelayUpdate(CoordinateValue relay) {
		try {
			panel.refreshValues();
		} catch (NullPointerException npe) {
		}
	}
}
