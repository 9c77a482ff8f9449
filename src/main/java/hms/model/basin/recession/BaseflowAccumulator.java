/*
 * Holds two running sums that the owning baseflow state feeds step by step and clears with reset.
 * applyFlow writes their ratio into the owner's series at the given step.
 */
package hms.model.basin.recession;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 *  Accumulates step flow sums and writes the
 *  flow-weighted result to the owner's series.
 */
public class BaseflowAccumulator {

    double sumFlow;
    double sumWeightedFlow;
    
    final BaseflowState owner;
    
    public BaseflowAccumulator(BaseflowState owner) {
        this.owner = owner;
    }
    
    protected void addStepAccumulation(BasinQuantities bq) {
        double flow = bq.getWeight();
        sumFlow += flow; 
     }

     protected void addFlowAccumulation(TimeStep ts) {
         

     }


     protected void reset() {
          sumFlow = 0;
          sumWeightedFlow = 0;
     }

     protected void addStepSums(BasinQuantities bq) {
         double flow = bq.getWeight();
         sumFlow += flow;   
         sumWeightedFlow += (bq.getRecharge() * flow); 
     }

     protected void applyFlow(TimeStep ts) {
         // Example: weights 1 and 3 with recharge 2 and 6 give sums 4 and 20, so 5 is written.
         // With no sums since reset, the division is 0/0 and writes NaN.
         owner.getSeries().setValueAfter(ts, sumWeightedFlow/sumFlow);

     }

     
}
