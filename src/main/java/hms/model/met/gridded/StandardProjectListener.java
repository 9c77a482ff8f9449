/*
 * Callbacks a StandardProjectStorm invokes after its storm size, index precipitation or SWD flag
 * changes; each body here does nothing.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

public class StandardProjectListener extends PrecipMethodHandler {
   public StandardProjectListener(StandardProjectStorm method) {
      super(method);
   }

   public void onStormSizeChanged(ParameterValue area) {
   }

   public void onIndexPrecipitationChanged(ParameterValue precip) {
   }

   public void onSwdChanged(boolean useSwd) {
   }
}
