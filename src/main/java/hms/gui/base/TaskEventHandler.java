package hms.gui.base;

import hms.geo.MathUtil;
import hms.geo.TaskListenerBase;
import hms.geo.TaskManager;

/**
 * Inner class that catches task events.
 */
class TaskEventHandler extends TaskListenerBase {

   protected GridDataHandler controller;
   final GridDataHandler outer;

   public TaskEventHandler(GridDataHandler outer, GridDataHandler controller, TaskManager taskManager) {

      super(taskManager);
      this.outer = outer;
      this.controller = controller;
   }

   @Override
   public void detach() {

      super.detach();
      controller = null;
   }

   @Override
   public void onTerrainAdded(MathUtil ev) {

      // Unlike ProjectChangeHandler, there is no null guard here; events arriving after dispose
      // will throw.
      controller.addToList( ev.getName() );
   }
   
   @Override
   public void onTerrainRenamed(MathUtil ev, String message) {
   
      // The message is passed to removeFromList, which removes a list entry of that name, and then
      // the task name is inserted.
      controller.removeFromList(message);
      controller.addToList( ev.getName() );
   }

   @Override
   public void onTerrainRemoved(MathUtil ev) {

      controller.removeFromList( ev.getName() );
   }
}
