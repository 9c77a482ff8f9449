/*
 * Refreshes transform-related state on the editor: it calls getTransformMethod, discarding the
 * result, and only when the subbasin's transform type is kinematic wave also calls the kinematic
 * canopy, surface and loss getters, in that order. Nothing runs after disposal.
 */
package hms.gui.basin;

import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;

class KwRefreshTask implements Runnable {
	final BasinEditor owner;
	final Subbasin basin;

	KwRefreshTask(final BasinEditor owner_, final Subbasin basin_) {
		this.owner = owner_;
		this.basin = basin_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		owner.getTransformMethod();
		if (basin.getTransformType().equals(TransformMethod.KINEMATIC_WAVE)) {
			owner.getKinematicCanopy();
			owner.getKinematicSurface();
			owner.getKinematicLoss();
		}
	}
}
