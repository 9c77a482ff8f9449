/*
 * Listener for an EnergyBudgetLossRate whose step and setter hooks all have empty bodies; only
 * unregister acts, by detaching this reporter.
 */
package hms.model.basin.loss;

import hms.ParameterValue;

public class GreenAmptReporter extends BasinListenerBase {


	public GreenAmptReporter(EnergyBudgetLossRate method) {
		super(method);
	}

	public void prepareStep(ParameterValue par) {
	   
	}

	public void computeStep(ParameterValue par) {
		
	}

	@Override
	public void finishStep(ParameterValue par) {
		
	}

	/**
	 * Like setVariable, accepts a value but stores nothing.
	 */
	public void setCapillarityMethod(CapillarityMethod value) {
		
	}

	@Override
	public void resetStep(ParameterValue par) {
		
	}

	public void applyStep(ParameterValue par) {
		
	}
	
	@Override
	public void writeStep(ParameterValue par) {
		
	}
	
	@Override
	public void readStep(ParameterValue par) {
		
	}
	
	public void setVariable(InitialVariable v) {
		
	}

	public void updateStep(ParameterValue par) {

	}

	/**
	 * Removes this reporter from its loss method.
	 */
	public void unregister() {
		detach();
	}
	
	


}
