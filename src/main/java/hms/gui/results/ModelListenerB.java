/*
 * Project observer that resets a summary table's panel when a project is closing. After detach the
 * table reference is null, and the NullPointerException that follows is caught, so later events do
 * nothing.
 */
package hms.gui.results;

import hms.model.ProjectObserver;
import hms.model.Project;
import hms.model.ProjectManager;

class ModelListenerB extends ProjectObserver {
   private SummaryTable summaryTable;
   final SummaryTable owner;

   public ModelListenerB(SummaryTable owner, ProjectManager manager, SummaryTable summaryTable) {
      super(manager);
      this.owner = owner;
      this.summaryTable = summaryTable;
   }

   @Override
   public void detach() {
      super.detach();
      this.summaryTable = null;
   }

   @Override
   public void onProjectClosing(Project project) {
      try {
         this.summaryTable.resetPanel();
      } catch (NullPointerException e) {
      }

   }
}
