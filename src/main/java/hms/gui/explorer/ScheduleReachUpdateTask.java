package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reach.
 */
class ScheduleReachUpdateTask extends ScheduleElementUpdateTask {

  ScheduleReachUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
