package hms.gui.explorer;

import hms.model.Project;

/**
 * Loads the given project into the explorer on the event thread.
 */
class ProjectLoadRunnable implements Runnable {
  final ExplorerPanel explorer;
  final Project project;

  ProjectLoadRunnable(ExplorerPanel explorer, Project project) {
    this.explorer = explorer;
    this.project = project;
  }

  @Override
  public void run() {
    explorer.loadProject(project);
  }
}
