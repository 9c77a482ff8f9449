package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * Closes its dialog when another project is loaded, because the dialog holds the project it was
 * opened with.
 */
class EnsembleProjectListener extends ProjectObserver {
  final EnsembleAnalysisDialog owner;

  EnsembleProjectListener(EnsembleAnalysisDialog owner, ProjectManager manager) {
    super(manager);
    this.owner = owner;
  }

  /**
   * Closes the EnsembleAnalysisDialog when a Project is loaded.
   *
   * @param project The newly loaded Project.
   */
  @Override
  public void onProjectClosing(Project project) {
    try {
      owner.closeWindow();
    } catch (NullPointerException e) {
      EnsembleAnalysisDialog.LOG.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
