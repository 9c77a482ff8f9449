/*
 * Forwards change events from a MuskingumRoute to its MuskingumReachModel owner, turning each new
 * value into text and passing it to the matching setter, which fires that property's change event.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.ReachAdapter;
import hms.model.basin.routing.VariableType;

class MuskingumReachListener extends ReachAdapter {
	final MuskingumReachModel owner;

	MuskingumReachListener(MuskingumReachModel out, MuskingumRoute model) {
		super(model);
		this.owner = out;
	}

	@Override
	public void onTypeChange(VariableType type) {
		// The type's display string is stored, matching how the owner reads the initial type at
		// construction.
		owner.setInitialType(type.getDisplayString());

	}

	@Override
	public void onUpdate(ParameterValue newValue) {
		owner.setInitialOutflow(newValue.toString());
	}

	@Override
	public void onEventSteps(ParameterValue newValue) {
		owner.setSubReaches(newValue.toString());

	}

	@Override
	public void onEventMuskK(ParameterValue newValue) {
		owner.setMuskingumK(newValue.toString());
	}

	@Override
	public void onEventMuskX(ParameterValue newValue) {
		owner.setMuskingumX(newValue.toString());

	}

}
