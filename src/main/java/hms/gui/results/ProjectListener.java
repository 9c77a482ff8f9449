/*
 * Closes the owning EnsembleStatPanel's window when a project starts closing; closeWindow first
 * detaches the panel's listeners, this one included, and a NullPointerException is only logged.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

class ProjectListener extends ProjectObserver {

  final EnsembleStatPanel owner;


  ProjectListener(EnsembleStatPanel owner, ProjectManager manager) {
    super(manager);
    this.owner = owner;
  }


  @Override
  public void onProjectClosing(Project project) {
    try {
      owner.closeWindow();
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }
}
