/*
 * Base for Runnable tasks, usually queued on the Swing event thread, that edit the explorer's
 * trees. Its static getters walk from the application frame to the explorer and its project,
 * trees, view mode and selected tab. A break anywhere in that chain yields null, or -1 for integer
 * results, instead of an exception. Several further getters are plain aliases that delegate to
 * these.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.model.Project;

public abstract class ExplorerTask implements Runnable {

  protected ExplorerTask(){
  }

  protected static ExplorerPanel getExplorer() {
    // A null frame is caught and returned as null, so callers must check the result before using
    // it.
    try {
      return Hms.hmsFrame().getExplorer();
    } catch (NullPointerException e) {
      return null;
    }
  }

  protected static Project getProject(){
    try{
      // This reaches the project through the frame directly rather than through getExplorer, with
      // the same null-on-failure rule.
      return Hms.hmsFrame().getExplorer().getProject();
    } catch (NullPointerException e){
      return null;
    }
  }

  protected static ProjectTree getNodeManager() {
    try {
      // If getExplorer returns null, the dereference throws and the catch turns it into null. An
      // unreachable explorer therefore yields null from every tree getter.
      return getExplorer().getProjectTree();
    } catch (NullPointerException e) {
      return null;
    }
  }

  protected static ComputeTree getComputeTree() {
    try {
      return getExplorer().getComputeTree();
    } catch (NullPointerException e) {
      return null;
    }
  }

  protected static ExplorerTree getResultsTree() {
    try {
      return getExplorer().getResultsTree();
    } catch (NullPointerException e) {
      return null;
    }
  }

  protected static int getViewMode() {
    try {
      // -1 is returned only when the explorer cannot be reached. Otherwise the value is whatever
      // the explorer reports.
      return getExplorer().getViewMode();
    } catch (NullPointerException e) {
      return -1;
    }
  }


  // Other names the tasks use for the accessors above.
  protected static ExplorerPanel getPanel() {
    return getExplorer();
  }

  protected static ProjectTree getProjectTree() {
    return getNodeManager();
  }

  protected static ProjectTree projectTree() {
    return getNodeManager();
  }

  protected static ComputeTree tree() {
    return getComputeTree();
  }

  protected static ComputeTree getDepthTree() {
    return getComputeTree();
  }

  protected static ComputeTree getAnalysisTree() {
    return getComputeTree();
  }

  protected static ComputeTree analysisTree() {
    return getComputeTree();
  }

  protected static ExplorerTree getExplorerTree() {
    return getResultsTree();
  }

  protected static ExplorerTree getDisplayTree() {
    return getResultsTree();
  }

  protected static int getMode() {
    return getViewMode();
  }

  protected static int getRefreshMode() {
    return getViewMode();
  }

  protected static int getExplorerMode() {
    return getViewMode();
  }

  /**
   * The index of the explorer's selected tab (0 holds the components tree), or -1 when the
   * explorer is unreachable.
   */
  protected static int getActiveTab() {
    try {
      return getExplorer().getTabs().getSelectedIndex();
    } catch (NullPointerException e) {
      return -1;
    }
  }

}
