/*
 * Listens to a single subbasin that ElementSelectionPanel wraps for each element it shows, and
 * tells the panel when that element needs redrawing. The component callbacks compare the panel's
 * element type code and method with the incoming state, then mark the matching basin's row through
 * setSelectedElement. Save, enable and reset events refresh the whole panel. When the panel
 * removes or clears a wrapper, it calls onUpdate, which sets panel to null. After that, any call
 * through panel throws a NullPointerException that is caught and ignored.
 */
package hms.gui.basin2;

import hms.ParameterValue;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;

/**
 * Event handler for one subbasin shown in the panel.
 */
class ElementEventHandler extends BasinListenerAdapter2 {

	/**
	 * Target of setSelectedElement and onRefresh; it stays usable only until onUpdate runs.
	 */
	protected ElementSelectionPanel panel;
    final ElementSelectionPanel owner;

	/**
	 * Constructor
	 * 
	 * @param p
	 * @param owner
	 * @param e
	 */
	public ElementEventHandler(ElementSelectionPanel p, ElementSelectionPanel owner, Subbasin e) {
		super(e);
		// As in CollectionListener, owner takes the first argument and panel the second; the panel
		// passes itself for both.
		this.owner = p;
		this.panel = owner;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		panel = null;
	}

	@Override
	public void onSoilMoisture(HydrologyEvent e) {
		try {
			if (owner.getElementType() == 2
					&& owner.getLossMethod().equals(e.getMethod())) {
				// This marks the basin named by the event, not the subbasin this handler was built
				// with.
				panel.setSelectedElement(e.getBasin().getName());
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onSave(boolean modelChanged) {
		try {
			// The boolean argument is ignored, and onEnable and onReset behave the same way.
			panel.onRefresh();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onAttach(Canopy state) {
		try {
			if (owner.getElementType() == 9
					&& owner.getCanopyMethod().equals(state.getMethod())) {
				panel.setSelectedElement(state.getBasin().getName());
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onEnable(boolean isComputable) {
		try {
			panel.onRefresh();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onSurface(ComponentSource state) {
		try {
			if (owner.getElementType() == 10
					&& owner.getSurfaceMethod().equals(state.getMethod())) {
				panel.setSelectedElement(state.getBasin().getName());
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onReset(boolean siteChanged) {
		try {
			panel.onRefresh();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onRoute(Transform reach) {
		try {
			// Transform panels (type 3) react to a matching transform method. Loss, canopy and
			// surface panels (types 2, 9 and 10) react instead to any kinematic wave transform,
			// which matters because loss panels reserve an extra row for each kinematic wave
			// subbasin.
			if (owner.getElementType() == 3
					&& owner.getTransformMethod().equals(
							reach.getTransformMethod())) {
				panel.setSelectedElement(reach.getBasin().getName());
			} else if (owner.getElementType() == 2
					&& TransformMethod.KINEMATIC_WAVE
							.equals(reach.getTransformMethod())) {
				// getElement() is the subbasin passed to the constructor, so the wrapped element's
				// own row is marked.
				panel.setSelectedElement(getElement().getName());
			} else if (owner.getElementType() == 9
					&& TransformMethod.KINEMATIC_WAVE
							.equals(reach.getTransformMethod())) {
				panel.setSelectedElement(getElement().getName());
			} else if (owner.getElementType() == 10
					&& TransformMethod.KINEMATIC_WAVE
							.equals(reach.getTransformMethod())) {
				panel.setSelectedElement(getElement().getName());
			}

		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onBaseflow(BaseflowState state) {
		try {
			if (owner.getElementType() == 4
					&& owner.getBaseflowMethod().equals(state.getMethod())) {
				panel.setSelectedElement(state.getBasin().getName());
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onLoss(AbstractErosion state) {
		try {
			if (owner.getElementType() == 5
					&& owner.getErosionMethod().equals(state.getErosionMethod())) {
				panel.setSelectedElement(state.getBasin().getName());
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onTime(hec.heclib.util.HecDouble e) {
		try {
			// Type 6 panels list every subbasin whatever its methods, so any time event marks the
			// wrapped subbasin.
			if (owner.getElementType() == 6) {
				panel.setSelectedElement(getElement().getName());
			}
		} catch (NullPointerException npe) {
		}
	}
 }
