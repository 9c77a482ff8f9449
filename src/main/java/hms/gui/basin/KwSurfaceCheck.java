/*
 * Calls getKinematicLoss when the transform is kinematic wave and the editor's loss method has a
 * different loss rate type from the subbasin's getLossRate2 value; a null getLossRate2 skips the
 * check, as does a disposed editor.
 */
package hms.gui.basin;

import hms.model.basin.Subbasin;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.transform.TransformMethod;

class KwSurfaceCheck implements Runnable {
	final BasinEditor owner;
	final Subbasin basin;

	KwSurfaceCheck(final BasinEditor owner_, final Subbasin basin_) {
		this.owner = owner_;
		this.basin = basin_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		HydrologyEvent loss_ = (HydrologyEvent) owner.getLossMethod();
		if (basin.getTransformType().equals(TransformMethod.KINEMATIC_WAVE)) {
			if (basin.getLossRate2() != null) {
				if (!loss_.getLossRateType().equals(basin.getLossRate2().getLossRateType())) {
					owner.getKinematicLoss();
				}
			}
		}			
	}
}
