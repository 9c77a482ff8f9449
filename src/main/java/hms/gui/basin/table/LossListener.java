/*
 * Forwards the loss model's parameter updates to a BasinLossModel, turning each ParameterValue
 * into text and calling the matching setter, so the row holds the new value and fires its own
 * change event. The model's percolation rate goes to the row's constant rate.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.ContinuingLoss;
import hms.model.basin.loss.DeficitConstantMethod;

class LossListener extends ContinuingLoss
{
   final BasinLossModel owner;

   LossListener(BasinLossModel owner, DeficitConstantMethod basin)
   {
      super(basin);
      this.owner = owner;
   }

   @Override
   public void setInitialDeficit(ParameterValue value)
   {
      owner.setInitialDeficit(value.toString());
   }

   @Override
   public void setMaximumDeficit(ParameterValue value)
   {
      owner.setMaximumDeficit(value.toString());
   }

   @Override
   public void setPercolationRate(ParameterValue value)
   {
      owner.setConstantRate(value.toString());
   }

   @Override
   public void setPercentImpervious(ParameterValue value)
   {
      owner.setPercentImpervious(value.toString());
   }
}
