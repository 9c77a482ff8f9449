package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reservoir.
 */
class ScheduleReservoirUpdateTask extends ScheduleElementUpdateTask {

  ScheduleReservoirUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
