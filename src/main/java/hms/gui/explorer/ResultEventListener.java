/*
 * Mirrors a task manager's terrain additions, renames and removals into the explorer. Each event
 * queues a task on the Swing event thread carrying the terrain name, plus the old name on rename.
 * The explorer field is never read by the handlers, so detach clearing it does not stop the tasks.
 */
package hms.gui.explorer;

import hms.geo.MathUtil;
import hms.geo.TaskListenerBase;
import hms.geo.TaskManager;

import javax.swing.SwingUtilities;

class ResultEventListener extends TaskListenerBase {

  private ExplorerPanel explorer;

  ResultEventListener(TaskManager manager, ExplorerPanel explorer) {
    super(manager);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onTerrainAdded(MathUtil terrain) {
    try {
      // The name is read on the calling thread, so a null terrain throws here and the event is
      // dropped.
      SwingUtilities.invokeLater(new TerrainNodeInserter(terrain.getName()));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onTerrainRenamed(MathUtil terrain, String oldName) {
    try {
      // The old name goes first so the task can find the nodes built under it.
      SwingUtilities.invokeLater(new ReplaceTerrainNodesTask(oldName, terrain.getName()));
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onTerrainRemoved(MathUtil terrain) {
    try {
      SwingUtilities.invokeLater(new RemoveTerrainNodeTask(terrain.getName()));
    } catch (NullPointerException npe) {
    }
  }
}
