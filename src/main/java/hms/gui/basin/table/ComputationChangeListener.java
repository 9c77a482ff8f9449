/*
 * Per-element listener owned by a BasinTableModel3: each method-change callback reloads and
 * refilters the owner's table through reapplySorter, but only when the owner's computationMethod
 * is of the same method kind as the event. For example, a table built for a LossMethod reloads on
 * onLossMethod and ignores onSnowMethod or onRouteMethod.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.RouteMethod;

class ComputationChangeListener extends ComponentEventAdapter {

	/**
	 * Table to reload; addListener also keeps this listener in the owner's elementListeners.
	 */
	final BasinTableModel3 owner;

	ComputationChangeListener(BasinTableModel3 model, BasinElement2 element) {
		super(element);
		owner = model;
	}

	@Override
	public void onDiscretization(DiscretizationType method) {
		// instanceof matches any constant of that kind, so an element switching between two
		// discretization types also reloads a table built for a third.
		if(owner.computationMethod instanceof DiscretizationType) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onSnowMethod(SnowMethod method) {
		if(owner.computationMethod instanceof SnowMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onSurfaceMethod(SurfaceMethod method) {
		if(owner.computationMethod instanceof SurfaceMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onLossMethod(LossMethod method) {
		if(owner.computationMethod instanceof LossMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onTransformMethod(TransformMethod method) {
		if(owner.computationMethod instanceof TransformMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onRouteMethod(RouteMethod method) {
		if(owner.computationMethod instanceof RouteMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onBaseflowMethod(BaseflowMethod method) {
		// A linear reservoir table reloads when an element switches to the mesh interflow
		// variant, since build() shows both variants in the same table.
		if(owner.computationMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)
				&& method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			owner.reapplySorter();
			// Returning here keeps a linear reservoir table from reloading a second time through
			// the general check below.
			return;
		}
		if(owner.computationMethod instanceof BaseflowMethod) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onErosionMethod(ErosionMethodType method) {
		if(owner.computationMethod instanceof ErosionMethodType) {
			owner.reapplySorter();
		}
	}

	@Override
	public void onSedimentMethod(SedimentMethod method) {
		if(owner.computationMethod instanceof SedimentMethod) {
			owner.reapplySorter();
		}
	}

}
