package hms.model.basin.recession;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

 class FlowTotals extends BaseflowAccumulator
{
	/*
	 Accumulates recharge and discharge totals and writes them to the owner's series.
	*/
	
	public FlowTotals(BasinContext context) {
		super(context);
		// Kept as its own reference to reach the recharge and discharge series.
		owner = context;
	}
	
	final BasinContext owner;
	
	/**
	 * Both sums grow across start and end accumulation calls until reset clears them, so each
	 * write reports the running total since the last reset.
	 */
	double flowSum, areaSum;
	
	  
    /**
	 * Accumulate recharge and discharge at the start of the time step.
	 *                                                                      
	 * @param quantities the quantities to accumulate
	 */
	@Override
	protected void addStepAccumulation(BasinQuantities quantities) { 
		super.addStepAccumulation(quantities);
		double qin = quantities.getRecharge();
		flowSum += qin; 
		// Recharge is always added, but discharge only when it is not the sentinel. An undefined
		// sample leaves areaSum unchanged instead of pulling it down by Float.MAX_VALUE.
		double flowProxy = quantities.getDischarge();
		// -Float.MAX_VALUE marks an undefined discharge
		if (flowProxy != -3.4028234663852886E38 )
			areaSum += flowProxy;
	}
	
	/**
	 * Write the totals to the time-series data containers at the start of the step.
	 *                                                                      
	 * @param step The current simulation time step
	 */
	@Override
	protected void addFlowAccumulation(hms.model.TimeStep step) {
		
		super.addFlowAccumulation(step);
		
		owner.getRechargeSeries().setValue (step, flowSum);
		owner.getDischargeSeries().setValue (step, areaSum);
	}
	  
	/**
	 * Clear the accumulated totals.
	 */
	@Override
	protected void reset() {
		super.reset();
		flowSum = 0;
		areaSum = 0; 
	}

	/**
	 * Accumulate recharge and discharge at the end of the time step.
	 *                                                                      
	 * @param quants the quantities to accumulate
	 */
	@Override
	protected void addStepSums(BasinQuantities quants) {
		super.addStepSums(quants);
		double qin = quants.getRecharge();
		flowSum += qin;
		// Same sentinel rule as at the start of the step.
		double flowProxy = quants.getDischarge();
		// -Float.MAX_VALUE marks an undefined discharge
		if (flowProxy != -3.4028234663852886E38 )
			areaSum += flowProxy;
	}
	
	/**
	 * Write the totals to the time-series data containers at the end of the step.
	 *                                                                      
	 * @param step The current simulation time step
	 */
	@Override
	protected void applyFlow(hms.model.TimeStep step) {
		super.applyFlow(step);
		
		owner.getRechargeSeries().setValueAfter (step, flowSum);
		owner.getDischargeSeries().setValueAfter (step, areaSum);
	}

}
