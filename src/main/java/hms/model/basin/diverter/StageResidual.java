package hms.model.basin.diverter;

import hms.model.basin.DoubleFunction;

/**
 * Flow balance of a lateral weir at a channel stage: the flow the channel carries at the stage
 * plus the flow over the weir. The weir diverter solves it for the stage at which the sum equals
 * the inflow.
 */
class StageResidual implements DoubleFunction {
   private final WeirDiverter owner;

   StageResidual(WeirDiverter owner) {
      this.owner = owner;
   }

   @Override
   public double apply(double stage) {
      return owner.totalFlowAt(stage);
   }
}
