/*
 * Observes one GradationCurve and, when its name changes, has the owning ErosionPanel re-run
 * selectGradeCurve with false.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

import java.util.logging.Level;

class GradationCurveNameListener extends GradationCurveObserver {

   protected ErosionPanel owner;

   public GradationCurveNameListener(ErosionPanel owner, GradationCurve gCurve) {
      super(gCurve);
      this.owner = owner;
   }

   @Override
   public void detach() {
      super.detach();
      this.owner = null;
   }

   @Override
   public void onCurveNameChanged(String oldName) {
      try {
         // After detach owner is null, and the resulting exception is caught and logged at SEVERE.
         this.owner.selectGradeCurve(false);
      }
      catch (NullPointerException npe) {
         ErosionPanel.logger.log(Level.SEVERE, npe, npe::getMessage);
      }
   }
}
