package hms.gui.outflow.editors;

import hms.ParameterValue;
import hms.model.basin.hydraulics.OutletRatingObserver;
import hms.model.basin.hydraulics.OutletRatingStructure;

/**
 * Each model change event reloads only its own field; the value passed in is ignored and read
 * again from the structure.
 */
class RiserOutletListener extends OutletRatingObserver {
	final OutletRatingEditor owner;

	RiserOutletListener(OutletRatingEditor panel, OutletRatingStructure model) {
		super(model);
		owner = panel;
	}

	@Override
	public void onBarrelsChanged(ParameterValue value) {
		owner.loadBarrels();
	}

	@Override
	public void onElevChanged(ParameterValue value) {
		owner.loadElev();
	}

	@Override
	public void onAreaChanged(ParameterValue value) {
		owner.loadArea();
	}

	@Override
	public void onCoefChanged(ParameterValue value) {
		owner.loadCoef();
	}
}
