/*
 * Each index change from the program settings calls the panel's updateGraph. detach unregisters
 * and clears the panel, and any event that arrives after that meets a null panel, which is caught
 * and ignored.
 */
package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Rebuilds an optimization trial graph when the program's unit system changes.
 */
class SettingsListenerX extends DisplayListener {
   private BaseObjFunGraphPanel panel;

   SettingsListenerX(ProgramSettings settings, BaseObjFunGraphPanel panel) {
      super(settings);
      this.panel = panel;
   }

   @Override
   public void detach() {
      super.detach();
      this.panel = null;
   }

   @Override
   public void onIndexChanged(int value) {
      try {
         this.panel.updateGraph();
      } catch (NullPointerException ignored) {
         // detached
      }
   }
}
