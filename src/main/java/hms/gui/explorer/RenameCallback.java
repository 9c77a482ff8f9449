/*
 * Rename-task listener that defers the tree update to the Swing event thread. Both callback
 * interfaces lead to the same update, and the old name is not used.
 */
package hms.gui.explorer;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import hms.task.NameChangeListener;
import hms.task.PairCallback;

class RenameCallback implements NameChangeListener, PairCallback {
  TreeModel model;
  TreePath path;
  final ProjectTreeCellEditor owner;

  RenameCallback(ProjectTreeCellEditor owner, TreeModel model, TreePath path) {
    this.owner = owner;
    this.model = model;
    this.path = path;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {

    SwingUtilities.invokeLater(new RenameUpdate(this, newName));
  }

  @Override
  public void accept(String oldName, String newName) {
    onNameChanged(oldName, newName);
  }
}
