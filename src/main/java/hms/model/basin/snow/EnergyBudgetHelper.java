/*
 * Registers itself as a listener on the given ElementState when built and unregisters on detach;
 * every callback is empty, so being registered has no further effect.
 */
package hms.model.basin.snow;

import hms.model.Parameter;

public class EnergyBudgetHelper {

	private ElementState owner;
	
	public EnergyBudgetHelper(ElementState es) {
		owner = es;
		owner.addListener(this);
	}
	
	public void detach() {
		// Clearing owner makes any later detach call do nothing.
		if (owner != null) {
			owner.removeListener(this);
			owner = null;
		}
	}
	
	public void onValueChanged(String paramName) {}

	public void onLabelChanged(String oldLabel) {}

	public void onUpdate() {}

	public void onModelChanged(Parameter<?> p) {}
	
	public void onReset() {}

	public void visitFlux(hms.ParameterValue value) {}
}
