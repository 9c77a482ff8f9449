/*
 * ET component tied to a Hamon method; parameter notifications are ignored here.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class EtParameterHolder extends EtComponent {
	public EtParameterHolder(HamonEt method) {
		super(method);
		
	}

	public void onParameter(ParameterValue pv) {
	}
	
	
	
}
