package hms.gui.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Selects in the project tree the element nodes of the named basin model that were selected
 * elsewhere (the map), without passing the selection back.
 */
class SelectBasinItemsRunnable implements Runnable {
  final ExplorerPanel explorer;
  final List<String> names;
  final String basinName;

  SelectBasinItemsRunnable(ExplorerPanel explorer, List<String> names, String basinName) {
    this.explorer = explorer;
    this.names = names;
    this.basinName = basinName;
  }

  @Override
  public void run() {
    ProjectTree tree = explorer.getProjectTree();
    List<TreePath> paths = new ArrayList<>();
    for (String name : names) {
      ProjectListTreeNode node = tree.findNestedChild(basinName, name);
      if (node != null) {
        paths.add(new TreePath(node.getPath()));
      }
    }
    explorer.setBusy(true);
    try {
      if (paths.isEmpty()) {
        tree.clearSelection();
      } else {
        tree.setSelectionPaths(paths.toArray(new TreePath[0]));
        tree.scrollPathToVisible(paths.get(0));
      }
    } finally {
      explorer.setBusy(false);
    }
  }
}
