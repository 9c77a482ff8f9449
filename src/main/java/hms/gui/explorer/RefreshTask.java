package hms.gui.explorer;

/**
 * Clears the compute tree selection when no compute is current any more.
 */
class RefreshTask extends ExplorerTask {

  @Override
  public void run() {
    if (getSelectedCount() == 1 && getAnalysisTree() != null) {
      getAnalysisTree().clearSelection();
    }
  }
}
