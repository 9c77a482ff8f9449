/*
 * Calls getKinematicCanopy when the transform is kinematic wave, the subbasin's getCanopy2 is
 * non-null, and its method differs from the editor's canopy method; otherwise, or after disposal,
 * it does nothing.
 */
package hms.gui.basin;

import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.transform.TransformMethod;

class KwTimeStepCheck implements Runnable {
	final BasinEditor owner;
	final Subbasin basin;

	KwTimeStepCheck(final BasinEditor owner_, final Subbasin basin_) {
		this.owner = owner_;
		this.basin = basin_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		Canopy canopy_ = (Canopy) owner.getCanopyMethod();	
		if (basin.getTransformType().equals(TransformMethod.KINEMATIC_WAVE)) {
			if (basin.getCanopy2() != null) {
				if (!canopy_.getMethod().equals(basin.getCanopy2().getMethod())) {
					owner.getKinematicCanopy();
				}
			}
		}
	}
}
