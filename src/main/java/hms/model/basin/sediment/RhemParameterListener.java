/*
 * Receives one callback per RHEM parameter from RhemBasinModel after a setter stores a changed
 * value; every handler here is empty, so only overridden handlers react.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class RhemParameterListener
      extends ComponentListener2 {

   public RhemParameterListener(final AbstractErosion item) {
      super(item);
   }

   public void onSheetErosionChanged(ParameterValue param) {

   }

   public void onConcentratedErosionChanged(ParameterValue param) {

   }

   public void onCriticalShearChanged(ParameterValue param) {

   }

   public void onFlowLengthChanged(ParameterValue param) {

   }

   public void onSlopeChanged(ParameterValue param) {

   }

   public void onStepCountChanged(ParameterValue param) {

   }
}
