/*
 * Ties a diameter-percent table to a GradationCurve: each table change handled here calls
 * curve.invalidate(), which marks the curve's fractions for recomputation and notifies its
 * observers.
 */
package hms.model.basin.sediment;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

/**
 * Invalidates the gradation curve whenever its table changes.
 */
class GradationCurveTableListener extends PairedDataView {
	private GradationCurve curve;
	
	public GradationCurveTableListener(GradationCurve curve, DataObserver table) {
		super(table);
		
		this.curve = curve;
	}

	@Override
	public void detach() {
		// The view detaches from the table first, then drops the curve so this listener stops
		// invalidating it.
		super.detach();
		
		curve = null;
	}

	@Override
	public void clearAll() {
		curve.invalidate();
	}

	@Override
	public void setDescription(String description) {
		curve.invalidate();
	}

	@Override
	public void setUnits(String units) {
		curve.invalidate();
	}

	@Override
	public void setNameAndDescription(String name, String description) {
		curve.invalidate();
	}

	@Override
	public void setUnitSystem(int unitSystem) {
		curve.invalidate();
	}

}
