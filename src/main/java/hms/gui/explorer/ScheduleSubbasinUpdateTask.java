package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a subbasin.
 */
class ScheduleSubbasinUpdateTask extends ScheduleElementUpdateTask {

  ScheduleSubbasinUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
