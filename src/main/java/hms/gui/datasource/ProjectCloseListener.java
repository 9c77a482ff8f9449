/*
 * Closes the owning dialog when the project manager reports a project closing; closeWindow also
 * detaches this listener.
 */
package hms.gui.datasource;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectCloseListener extends ProjectObserver {
  final DataSourceDialog owner;

  ProjectCloseListener(DataSourceDialog dialog, ProjectManager engine) {
    super(engine);
    owner = dialog;
  }

  @Override
  public void onProjectClosing(Project project) {
    owner.closeWindow();
  }
}
