package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a diversion whose method changed, and its divert tab.
 */
class ScheduleDiversionUpdateTask extends ScheduleElementUpdateTask {

  ScheduleDiversionUpdateTask(ExplorerPanel explorer, String basinName, String elementName) {
    super(explorer, basinName, elementName);
  }

  /** The element's tab follows its new method, as its nodes do. */
  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.refreshDivertTab(node, expanded);
  }
}
