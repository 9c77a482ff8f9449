package hms.gui.basin2;

import hms.ParameterValue;
import hms.model.basin.sediment.FischerSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.RouterListener;

/**
 * Refreshes the reach's row of the Fischer reach table when one of its router's dispersion or
 * travel time values changes.
 */
class SedimentEditor extends RouterListener {
	private FischerReachPanel panel;
	final FischerReachPanel ownerPanel;

	public SedimentEditor(FischerReachPanel ownerPanel, FischerReachPanel panel, FischerSedimentRouter router) {
		super(router);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	public void release() {
		detach();
		this.panel = null;
	}

	@Override
	public void onDispersionChanged(GrainType gradationType, ParameterValue value) {
		try {
			panel.setSelectedElement(getBasinData().getName());
		}
		// the panel is null once released
		catch (NullPointerException e) {}
	}

	@Override
	public void onTravelTimeChanged(GrainType gradationType, ParameterValue value) {
		try {
			panel.setSelectedElement(getBasinData().getName());
		}
		catch (NullPointerException e) {}
	}
}
