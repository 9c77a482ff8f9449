/*
 * Receives orifice parameter changes from Orifice.applyTo, one setter per parameter; every setter
 * here is empty and ignores its value.
 */
package hms.model.basin.hydraulics;

import hms.ParameterValue;

public class OrificeObserver extends StructureObserver {

	public OrificeObserver(Orifice orifice) {
		super(orifice);
	}
	
	public void setDischargeCoefficient(ParameterValue dischargeCoefficient) {}
	public void setCrossSectionArea(ParameterValue area) {}
	public void setCenterElevation(ParameterValue invertElevation) {}
	public void setNumberBarrels(ParameterValue pipeLength) {}
	
}
