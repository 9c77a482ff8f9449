/*
 * Keeps the panel's direction combo in step with its conduit: any state change on the observed
 * element makes the owning panel re-read the diversion flag. The isDiv argument is ignored.
 */
package hms.gui.outflow.editors;

import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureObserver;

class ControlledHydraulicsListener extends StructureObserver {
	final ControlledOutflowPanel owner;

	ControlledHydraulicsListener(ControlledOutflowPanel panel, BasinElement model) {
		super(model);
		owner = panel;
	}

	@Override
	public void onStateChange(boolean isDiv) {
		owner.loadDirection();
	}
}
