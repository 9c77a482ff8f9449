package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a diversion.
 */
class ScheduleDiversionUpdateTask extends ScheduleElementUpdateTask {

  ScheduleDiversionUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
