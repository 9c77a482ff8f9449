package hms.cache;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener2;
import hms.model.ensemble.EnsembleManager;
import hms.model.project.ComputeType;

import java.util.logging.Level;

/**
 * Forwards the ensemble manager's add and remove events to the owning catalog.
 */
class EnsembleAnalysisListener extends EnsembleListener2 {
   final EnsembleAnalysisCatalog owner;

   EnsembleAnalysisListener(EnsembleAnalysisCatalog catalog, EnsembleManager manager) {
      super(manager);

      owner = catalog;
   }

   @Override
   public void onEnsembleAdded(EnsembleAnalysis analysis) {
      try {
         owner.watchElement(analysis);
      } catch (NullPointerException e) {
         EnsembleAnalysisCatalog.LOG.log(Level.SEVERE, e, e::getMessage);
      }
   }

   @Override
   public void onEnsembleRemoving(EnsembleAnalysis analysis) {
      try {
         // The catalog's listeners are told of the analysis while it is still watched; then its
         // watcher is removed, found by ensemble type and analysis name.
         owner.notifyElementUpdate(analysis);
         owner.removeWatcher(ComputeType.ENSEMBLE_ANALYSIS, analysis.getName());
      } catch (NullPointerException e) {
         EnsembleAnalysisCatalog.LOG.log(Level.SEVERE, e, e::getMessage);
      }
   }
}
