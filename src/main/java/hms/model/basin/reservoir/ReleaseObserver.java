/*
 * Supplies empty handlers for a set of reservoir event callbacks, so a subclass can override only
 * the events it needs; every method here ignores its arguments and does nothing.
 */
package hms.model.basin.reservoir;

import hms.ParameterValue;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureType;

public class ReleaseObserver extends ReservoirListener {
	/**
	 * Hands the observed event source to ReservoirListener unchanged.
	 */
	public ReleaseObserver(ReservoirEvent o) {
		super(o);
	}
	public void onEnabledChanged(boolean flag) {}
	public void onValueChanged(boolean modified, ParameterValue value) {}
	public void onNamedFlagChanged(boolean value, String name) {}
	public void onNameChanged(boolean old, String updated) {}
	public void onStructureAdded(BasinElement e) {}
	public void onStructureRemoved(BasinElement e) {}
	public void onStructureTypeChanged(StructureType which, int index) {}
	public void onStructureUpdated(BasinElement e) {}
	/**
	 * The spillway, enablement, evaporation and named-state handlers below are empty too; override
	 * them to react.
	 */
	public void onSpillwayChanged(AbstractSpillway spillway) {
		
	}
	public void onEnabledChangedWith(boolean flag, OutflowControlType with) {
		
	}
	public void onEvaporationChanged(LossType method) {
		
	}
	public void onNamedStateChanged(boolean redraw, String which) {
		
	}
}
