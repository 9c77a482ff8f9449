package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a source whose flow method changed, and its inflow tab.
 */
class ScheduleSourceUpdateTask extends ScheduleElementUpdateTask {

  ScheduleSourceUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }

  /** The element's tab follows its new method, as its nodes do. */
  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.refreshInflowTab(node, expanded);
  }
}
