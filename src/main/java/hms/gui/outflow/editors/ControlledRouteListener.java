/*
 * Watches the route for structure-type changes. When the change is for the panel's own conduit
 * index, it has the panel reload and rebuild, then fires Refresh so the host lays out the new
 * rows.
 */
package hms.gui.outflow.editors;

import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ReleaseObserver;
import hms.model.basin.reservoir.ReservoirEvent;

class ControlledRouteListener extends ReleaseObserver {
	final ControlledOutflowPanel owner;

	ControlledRouteListener(ControlledOutflowPanel panel, ReservoirEvent send) {
		super(send);
		owner = panel;
	}

	@Override
	public void onStructureTypeChanged(StructureType newStructure, int baseIndex) {
		if (baseIndex != owner.elementIndex) {
			return;
		}
		// refreshAll runs before fireRefresh so that listeners re-reading getComponents get the
		// rebuilt editor's rows.
		owner.refreshAll();
		owner.fireRefresh();
	}
}
