package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a source.
 */
class ScheduleSourceUpdateTask extends ScheduleElementUpdateTask {

  ScheduleSourceUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
