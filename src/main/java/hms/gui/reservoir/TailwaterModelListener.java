/*
 * Forwards ControlledOutflowRoute notifications to a TailwaterEditor, with each callback
 * refreshing only the one widget tied to the value that changed.
 */
package hms.gui.reservoir;

import hms.ParameterValue;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.OutflowControlType;
import hms.model.basin.reservoir.ReleaseObserver;

class TailwaterModelListener extends ReleaseObserver {
   final TailwaterEditor owner;

   TailwaterModelListener(TailwaterEditor owner, ControlledOutflowRoute element) {
      super(element);
      this.owner = owner;
   }

   @Override
   public void onEnabledChangedWith(boolean enabled, OutflowControlType type) {
      // The forMain flag in these callbacks is not checked, so an editor re-reads its own
      // tailwater even when the change was made to the other side.
      owner.refreshTypeOptions();
   }

   @Override
   public void onNameChanged(boolean forMain, String name) {
      owner.refreshRatingCurveTable();
   }

   @Override
   public void onNamedStateChanged(boolean forMain, String s) {
      owner.refreshStageGageTable();
   }

   @Override
   public void onValueChanged(boolean forMain, ParameterValue value) {
      // Re-reading the fixed stage also updates the label's units from the model's parameter.
      owner.refreshFixedStage();
   }
}
