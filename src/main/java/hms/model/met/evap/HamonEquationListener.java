package hms.model.met.evap;

import hms.ParameterValue;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;

/**
 * Listener on a Hamon method; told when its coefficient changes. Does nothing by default.
 */
public class HamonEquationListener extends MetListener {

	public HamonEquationListener(MetComponent2 component) {
		super(component);
	}

	public void setCoefficient(ParameterValue value) {
	}
}
