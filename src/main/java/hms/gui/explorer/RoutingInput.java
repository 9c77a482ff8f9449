package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reservoir whose sediment method changed, and its sediment tab.
 */
class RoutingInput extends ScheduleElementUpdateTask {

  RoutingInput(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }

  /** The reservoir's sediment tab follows its new method, as its nodes do. */
  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.refreshReservoirSedimentTab(node, expanded);
  }
}
