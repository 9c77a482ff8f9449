package hms.gui.base;

import hms.jobs.MathUtil;
import hms.jobs.TaskListenerBase;
import hms.jobs.TaskManager;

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
   public void dispose() {

      super.dispose();
      controller = null;
   }

   @Override
   public void onTaskStarted(MathUtil ev) {

      // Unlike ProjectChangeHandler, there is no null guard here; events arriving after dispose
      // will throw.
      controller.setErrorText( ev.getName() );
   }
   
   @Override
   public void onTaskMessage(MathUtil ev, String message) {
   
      // The message is passed to setStatusText, which removes a list entry of that name, and then
      // the task name is inserted.
      controller.setStatusText(message);
      controller.setErrorText( ev.getName() );
   }

   @Override
   public void onTaskFinished(MathUtil ev) {

      controller.setStatusText( ev.getName() );
   }
}
