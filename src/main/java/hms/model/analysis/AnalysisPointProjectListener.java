package hms.model.analysis;

import hms.Hms;
import hms.model.ProjectManager;
import hms.model.project.ProjectListener;

class AnalysisPointProjectListener extends ProjectListener {
   final AnalysisPoint owner;

   AnalysisPointProjectListener(AnalysisPoint owner, ProjectManager manager) {
      super(manager);
      this.owner = owner;
   }

   // Keeps the analysis point pointed at the engine's current project.
   @Override
   public void onOpened() {
      // Reads the engine's project each time rather than the one held at construction.
      this.owner.project = Hms.hmsEngine().project();
   }
}
