package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a subbasin whose canopy changed.
 */
class ScheduleCanopyUpdateTask extends ScheduleElementUpdateTask {

  ScheduleCanopyUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
