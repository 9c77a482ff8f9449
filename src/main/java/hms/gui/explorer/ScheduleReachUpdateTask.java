package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reach whose sediment method changed, and its sediment tab.
 */
class ScheduleReachUpdateTask extends ScheduleElementUpdateTask {

  ScheduleReachUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }

  /** The reach's sediment tab follows its new method, as its nodes do. */
  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.refreshReachSedimentTab(node, expanded);
  }
}
