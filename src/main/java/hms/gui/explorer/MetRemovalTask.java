package hms.gui.explorer;

/**
 * Closes the control tab of the named met model when its precipitation method no longer uses it.
 */
class MetRemovalTask implements Runnable {
  final ExplorerPanel explorer;
  final String name;

  MetRemovalTask(ExplorerPanel explorer, String name) {
    this.explorer = explorer;
    this.name = name;
  }

  @Override
  public void run() {
    explorer.refreshMetTab(name, false);
  }
}
