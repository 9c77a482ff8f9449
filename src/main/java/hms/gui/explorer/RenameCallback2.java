/*
 * Receives the result of a rename task through either listener interface. Both routes go through
 * onNameChanged, which hands the new name to a RenameUiUpdate.
 */
package hms.gui.explorer;

import hms.task.NameChangeListener;
import hms.task.PairCallback;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// Rename callback; forwards the result to the Swing event dispatching thread.
class RenameCallback2 implements NameChangeListener, PairCallback {
	final ProjectTreeModel owner;
	TreeModel model;
	TreePath path;

	RenameCallback2(ProjectTreeModel owner, TreeModel model, TreePath path) {
		this.owner = owner;
		this.model = model;
		this.path = path;
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		// The update reads the model and path from this callback, so those fields must still point
		// at the renamed node when it runs.
		SwingUtilities.invokeLater(new RenameUiUpdate(this, newName));
	}

	@Override
	public void accept(String oldName, String newName) {
		onNameChanged(oldName, newName);
	}
}
