/*
 * Wraps the computation of one basin time step as a fork-join task whose result is the status that
 * computeStep returns.
 */
package hms.model.basin;

import hms.model.TimeStep;

import java.util.concurrent.RecursiveTask;

class ComputeTask extends RecursiveTask {

	private final ComputedBasin basin;
	private final TimeStep timeStep;

	ComputeTask(ComputedBasin basin, TimeStep timeStep) {
		this.basin = basin;
		this.timeStep = timeStep;
	}
	
	public BasinDataType computeStatus() {
		return basin.computeStep(timeStep);
	}
	
    @Override
    public Object compute() {
		return computeStatus();
    }
}
