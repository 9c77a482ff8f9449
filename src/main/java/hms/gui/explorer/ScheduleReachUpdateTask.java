package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reach whose loss or sediment method changed, and its loss/gain
 * and sediment tabs.
 */
class ScheduleReachUpdateTask extends ScheduleElementUpdateTask {

  ScheduleReachUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }

  /** The reach's loss/gain and sediment tabs follow its new methods, as its nodes do. */
  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.refreshReachSedimentTab(node, expanded);
  }
}
