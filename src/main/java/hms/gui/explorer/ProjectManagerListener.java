package hms.gui.explorer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Unlike most listeners here, detach leaves the explorer reference in place. Events delivered
 * afterwards still reach the panel.
 */
class ProjectManagerListener extends ProjectObserver {

  ExplorerPanel explorer;

  ProjectManagerListener(ProjectManager manager, ExplorerPanel explorer) {
    super(manager);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
  }

  @Override
  public void onProjectOpened(Project project) {
    try {
      // Opening only schedules the load; loading and renaming both schedule a later refresh.
      this.explorer.scheduleProjectLoad(project);
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onProjectClosing(Project project) {
    try {
      this.explorer.refreshLater();
    } catch (NullPointerException e) {

    }
  }

  @Override
  public void onProjectDeleting(Project project) {
    try {
      this.explorer.refreshLater();
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onProjectRenamed(Project project) {
    try {
      // Heard after a rename, which drops the project's managers: the explorer redraws the watershed entry by
      // project name while its trees stand, then loads the project again, watching the new ones.
      this.explorer.showWatershed(project.name());
      this.explorer.refreshLater();
      this.explorer.scheduleProjectLoad(project);
    } catch (NullPointerException e) {
    }
  }

}
