/*
 * Listener on an optimization trial that keeps a summary table in step with it. Changes to the
 * inputs or the last-modified time refresh the error view, a cleared last-execution time resets
 * the panel, and each compute event refreshes the table. As in the other listeners, a caught
 * NullPointerException makes events that arrive after detach do nothing.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.optimization.OptimizationProjectAdapter;
import hms.model.optimization.TrialProject;
import hms.model.project.Project2;

class ModelListenerC extends OptimizationProjectAdapter {
   private SummaryTable summaryTable;
   final SummaryTable owner;

   public ModelListenerC(SummaryTable owner, TrialProject project, SummaryTable summaryTable) {
      super(project);
      this.owner = owner;
      this.summaryTable = summaryTable;
   }

   @Override
   public void detach() {
      super.detach();
      this.summaryTable = null;
   }

   @Override
   public void onLastModifiedChanged(HecTime time) {
      try {
         this.summaryTable.refreshErrorView();
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onInputChanged() {
      try {
         this.summaryTable.refreshErrorView();
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onLastExecutionChanged(HecTime time) {
      try {
         // Only a null or undefined time resets the panel; a defined time leaves it alone.
         if (time == null || !time.isDefined()) {
            this.summaryTable.resetPanel();
         }
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onComputeEventFlag(Project2 project, boolean success) {
      try {
         // Current results refresh location, grid, labels and run status in that order; otherwise
         // only the objective labels are updated.
         if (this.getTrialProject().isResultCurrent()) {
            this.summaryTable.refreshLocation();
            this.summaryTable.refreshTable();
            this.summaryTable.updateLabels();
            this.summaryTable.refreshRunStatus();
         } else {
            this.summaryTable.refreshObjectiveLabels();
         }
      } catch (NullPointerException e) {
      }

   }
}
