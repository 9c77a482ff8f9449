/*
 * TwoDStSedimentMethod passes each changed ParameterValue to the matching hook of every registered
 * StListener. The hooks are empty, so a subclass overrides only the ones it needs.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Listener for parameter changes of a TwoDStSedimentMethod object.
 */
public abstract class StListener extends ComponentListener2 {
   public StListener(TwoDStSedimentMethod sedimentMethod) {
      super(sedimentMethod);
   }
   
   public void totalLoadChanged(ParameterValue newValue) {}
   public void mobilityChanged(ParameterValue newValue) {}
   public void splashChanged(ParameterValue newValue) {}
   public void roughnessChanged(ParameterValue newValue) {}
   public void adaptationChanged(ParameterValue newValue) {}
}
