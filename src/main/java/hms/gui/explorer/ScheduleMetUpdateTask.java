package hms.gui.explorer;

/**
 * Rebuilds the project-tree nodes of a reservoir after its structures changed. The basin and
 * element names come twice, the second pair in mirrored order.
 */
class ScheduleMetUpdateTask extends ScheduleElementUpdateTask {

  ScheduleMetUpdateTask(ExplorerPanel explorer, String basinName, String elementName,
      String elementName2, String basinName2) {
    super(explorer, basinName, elementName);
  }
}
