/*
 * Compares the editor's surface method with the subbasin's second surface component and calls
 * getKinematicSurface only if the transform is kinematic wave, getSurface2 is non-null and the two
 * methods differ.
 */
package hms.gui.basin;

import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.transform.TransformMethod;

class KwRouteCheck implements Runnable {
	final BasinEditor owner;
	final Subbasin basin;

	KwRouteCheck(final BasinEditor owner_, final Subbasin basin_) {
		this.owner = owner_;
		this.basin = basin_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		// The cast runs before the transform check, so getSurfaceMethod must return a
		// ComponentSource in every case.
		ComponentSource surface_ = (ComponentSource) owner.getSurfaceMethod();	
		if (basin.getTransformType().equals(TransformMethod.KINEMATIC_WAVE)) {
			if (basin.getSurface2() != null) {
				if (!surface_.getMethod().equals(basin.getSurface2().getMethod())) {
					owner.getKinematicSurface();
				}
			}
		}
	}
}
