/*
 * Keeps an element-selection panel's subbasin list in step when a subbasin's method changes in the
 * basin model. Each category callback acts only when the panel's element type code matches that
 * category. If the subbasin's method now equals the panel's method, the subbasin is reported as
 * selected. Otherwise it is reported as removed, but only if the panel currently lists it. A
 * NullPointerException raised along the way, for example after detach has cleared panel, is
 * swallowed, so the callback does nothing.
 */
package hms.gui.basin2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

/**
 * Event handler for all the BasinElement management
 */
class CollectionListener extends BasinListenerAdapter3 {

	/**
	 * Receives the select and remove calls for the surface, canopy and loss callbacks; detach sets
	 * it to null.
	 */
	protected ElementSelectionPanel panel;
    /**
     * Supplies the type code, the method to compare against and the isListed check;
     * ElementSelectionPanel passes itself for both constructor arguments, so owner and panel are
     * then the same object.
     */
    final ElementSelectionPanel owner;

	/**
	 * Constructor
	 * 
	 * @param p
	 * @param owner
	 * @param basinModel
	 */
	public CollectionListener(ElementSelectionPanel p, ElementSelectionPanel owner,
			BasinModel2 basinModel) {
		super(basinModel);
		// owner takes the first argument and panel takes the second.
		this.owner = p;
		this.panel = owner;
	}

	@Override
	public void detach() {
		super.detach();
		panel = null;
	}

	@Override
	public void onSecondCategoryChange(BasinElement2 element) {
		try {
			// Only panels of type 10 react here, because they compare subbasins by surface method.
			if (owner.getElementType() == 10) {
				if (((Subbasin) element).getSurfaceMethod().equals(
						owner.getSurfaceMethod())) {
					panel.onElementSelected(element);
				} else {
					// The isListed check stops a removal call for a subbasin the panel never
					// showed, such as one switching between two other surface methods.
					if (owner.isListed(element.getName())) {
						panel.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}

	}

	@Override
	public void onThirdCategoryChange(BasinElement2 element) {
		try {
			if (owner.getElementType() == 9) {
				if (((Subbasin) element).getCanopyMethod().equals(
						owner.getCanopyMethod())) {
					panel.onElementSelected(element);
				} else {
					if (owner.isListed(element.getName())) {
						panel.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onFirstCategoryChange(BasinElement2 element) {
		try {
			if (owner.getElementType() == 2) {
				if (((Subbasin) element).getLossMethod().equals(
						owner.getLossMethod())) {
					panel.onElementSelected(element);
				} else {
					if (owner.isListed(element.getName())) {
						panel.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onWaveTypeChange(BasinElement2 element) {
		try {
			// The transform, baseflow and erosion callbacks report to owner instead of panel.
			if (owner.getElementType() == 3) {
				if (((Subbasin) element).getTransformMethod().equals(
						owner.getTransformMethod())) {
					owner.onElementSelected(element);
				} else {
					if (owner.isListed(element.getName())) {
						owner.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onFourthCategoryChange(BasinElement2 element) {
		try {
			if (owner.getElementType() == 4) {
				if (((Subbasin) element).getBaseflowMethod().equals(
						owner.getBaseflowMethod())) {
					owner.onElementSelected(element);
				} else {
					if (owner.isListed(element.getName())) {
						owner.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onFifthCategoryChange(BasinElement2 element) {
		try {
			if (owner.getElementType() == 5) {
				if (((Subbasin) element).getErosionMethod().equals(
						owner.getErosionMethod())) {
					owner.onElementSelected(element);
				} else {
					if (owner.isListed(element.getName())) {
						owner.onElementRemoved(element);
					}
				}
			}
		} catch (NullPointerException npe) {
		}
	}

}
