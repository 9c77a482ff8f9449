package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of an element whose sediment method changed.
 */
class RoutingInput extends ScheduleElementUpdateTask {

  RoutingInput(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }
}
