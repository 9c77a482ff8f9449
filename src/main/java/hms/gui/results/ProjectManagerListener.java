package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * Listens to the ProjectManager and refreshes the owning SummaryTablePanel when a project is loaded.
 */
class ProjectManagerListener
  extends ProjectObserver
{

/**
 * The owner object for the current listener.
 */
  final SummaryTablePanel owner;

/**
 * INTERNAL -- Create a listener for Project changes.
 *
 * @param owner The SummaryTablePanel instance that owns this listener.
 * @param manager The ProjectManager object to listen to.
 */
  ProjectManagerListener (SummaryTablePanel owner, ProjectManager manager)
    {super(manager);

    this.owner = owner;

    return;
  }

/**
 * This should detach the listener.
 */
  @Override
    public void detach()
      {super.detach();
  }

/**
 * This is notification that the project has been loaded. The SummaryTablePanel refreshes everything.
 *
 * @param eds The Project object being used by the application. This isn't used.
 */
  @Override
  public void onProjectClosing (Project eds)
    {
    try {
      // The loaded project is ignored; the owner reloads everything from its own sources.
      owner.closeView();
    }
    catch (NullPointerException np) {
      SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
    }

    return;
  }
}
