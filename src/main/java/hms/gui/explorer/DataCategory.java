package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of an element on reload.
 */
class DataCategory extends ScheduleElementUpdateTask {

  DataCategory(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
