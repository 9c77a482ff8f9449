package hms.gui.explorer;

/**
 * Removes the met model tabs of the named model (all of them for an empty name) on the event
 * thread.
 */
class RemoveTreeTabsTask implements Runnable {
  final ExplorerPanel explorer;
  final String name;

  RemoveTreeTabsTask(ExplorerPanel explorer, String name) {
    this.explorer = explorer;
    this.name = name;
  }

  @Override
  public void run() {
    explorer.removeMetModelTabs(name);
  }
}
