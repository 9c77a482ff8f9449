package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of an element of the selected basin model and selects the node
 * that matches the open editor tab (its first child when showDiscretization is set).
 */
class SetBasinEditableTask extends ScheduleElementUpdateTask {
  final boolean showDiscretization;

  SetBasinEditableTask(ExplorerPanel explorer, String elementName, boolean showDiscretization) {
    super(explorer, explorer.getBasinProxy2() == null ? null : explorer.getBasinProxy2().getNameSync(), elementName);
    this.showDiscretization = showDiscretization;
  }

  @Override
  public void run() {
    if (basinName != null) {
      super.run();
    }
  }

  @Override
  void nodesRebuilt(ProjectListTreeNode node, boolean expanded) {
    explorer.selectSubbasinTab(node, showDiscretization);
  }
}
