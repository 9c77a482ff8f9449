/*
 * Relays orifice parameter-change notifications to OutletRatingEditor, with each callback
 * reloading only the matching control. The passed value is ignored because the editor re-reads the
 * orifice.
 */
package hms.gui.outflow.editors;

import hms.ParameterValue;
import hms.model.basin.hydraulics.OrificeObserver;
import hms.model.basin.hydraulics.Orifice;

class RiserOutletListener extends OrificeObserver {
	final OutletRatingEditor owner;

	RiserOutletListener(OutletRatingEditor panel, Orifice model) {
		super(model);
		owner = panel;
	}

	@Override
	public void setNumberBarrels(ParameterValue value) {
		owner.loadBarrels();
	}

	@Override
	public void setCenterElevation(ParameterValue value) {
		owner.loadElev();
	}

	@Override
	public void setCrossSectionArea(ParameterValue value) {
		owner.loadArea();
	}

	@Override
	public void setDischargeCoefficient(ParameterValue value) {
		owner.loadCoef();
	}
}
