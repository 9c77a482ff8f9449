/*
 * A base listener that registers itself with an ElementBase on construction and unregisters in
 * detach. Its value and type callbacks do nothing unless overridden.
 */
package hms.model.blend;

import hms.ParameterValue;

public class LimitBase {
	private ElementBase adjustment;

	public LimitBase(ElementBase adjustment) {
		this.adjustment = adjustment;
		this.adjustment.addListener(this);
	}

	public void detach() {
		if (adjustment != null) {
			adjustment.removeListener(this);
			adjustment = null;
		}
	}

	public ElementBase getAdjustment() {
		return adjustment;
	}

	public void onValueChanged(ParameterValue newValue) {
	}

	public void onTypeChanged(AdjustmentType type) {
	}
}
