/*
 * Root-solver function for a stage. It first updates the owner's pump state at the owner's last
 * time, and then sums the pump flow and the diverter table value.
 */
package hms.model.basin.diverter;

import hms.model.basin.DoubleFunction;

class DiverterStageSolver implements DoubleFunction {
   PumpDiverter owner;

   DiverterStageSolver(PumpDiverter m) {
      this.owner = m;
   }

   @Override
   public double apply(double d) {
      owner.pump.updatePumpStateWithoutNotice(d, owner.lastTime);
      double temp = owner.getPumpStage(d);
      double temp2 = owner.getDiverterStage(d);
      // If either value is -3.4028234663852886E38, that value is passed on instead of a sum.
      if(temp == -3.4028234663852886E38 || temp2 == -3.4028234663852886E38) {
         d = -3.4028234663852886E38;
      } else {
         d = temp + temp2;
      }
      return d;
   }
}
