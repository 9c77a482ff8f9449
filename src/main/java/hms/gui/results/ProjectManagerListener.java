package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * Listens to the ProjectManager and refreshes the owning GateTableListener when a project is loaded.
 */
class ProjectManagerListener
  extends ProjectObserver
{

/**
 * The owner object for the current listener.
 */
  final GateTableListener owner;

/**
 * INTERNAL -- Create a listener for Project changes.
 *
 * @param owner The GateTableListener instance that owns this listener.
 * @param manager The ProjectManager object to listen to.
 */
  ProjectManagerListener (GateTableListener owner, ProjectManager manager)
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
 * This is notification that the project has been loaded. The GateTableListener refreshes everything.
 *
 * @param eds The Project object being used by the application. This isn't used.
 */
  @Override
  public void onProjectLoaded (Project eds)
    {
    try {
      // The loaded project is ignored; the owner reloads everything from its own sources.
      owner.refreshAll();
    }
    catch (NullPointerException np) {
      GateTableListener.logger.log (Level.SEVERE, np, np::getMessage);
    }

    return;
  }
}
