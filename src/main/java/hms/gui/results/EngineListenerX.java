/*
 * Closes the graph panel when its project closes, unless detach has cleared the panel first.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes an optimization trial graph when its project is closed.
 */
class EngineListenerX extends ProjectObserver {
   private BaseObjFunGraphPanel panel;

   EngineListenerX(ProjectManager engine, BaseObjFunGraphPanel panel) {
      super(engine);
      this.panel = panel;
   }

   @Override
   public void detach() {
      super.detach();
      this.panel = null;
   }

   @Override
   public void onProjectClosing(Project project) {
      // After detach the panel is null, and catching the NullPointerException makes the event a
      // no-op.
      try {
         this.panel.closeWindow();
      } catch (NullPointerException ignored) {
         // detached
      }
   }
}
