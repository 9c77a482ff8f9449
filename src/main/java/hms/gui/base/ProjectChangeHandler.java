package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Inner class that catches changes to project components.
 */
class ProjectChangeHandler extends ProjectObserver {

   protected GridDataHandler controller;
   final GridDataHandler outer;
   
   public ProjectChangeHandler(GridDataHandler outer, GridDataHandler controller, ProjectManager pManager) {

      super(pManager);
      this.outer = outer;
      this.controller = controller;
   }

   @Override
   public void detach() {

      // The controller is cleared after detaching, so a late callback reaches the null guard in
      // onProjectClosing instead of the controller.
      super.detach();
      controller = null;
   }

   /**
   * Notify the handler when a project is loaded.
   */
   @Override
   public void onProjectClosing(Project project) {

      // After detach the controller is null; the resulting NullPointerException is caught, so the
      // notification is silently dropped.
      try {
         controller.closeWindow();
      }
      catch( NullPointerException ex ) {
         //do nothing
      }
   }
   
}
