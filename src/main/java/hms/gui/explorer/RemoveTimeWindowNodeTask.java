package hms.gui.explorer;

import hec.heclib.util.HecTime;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

/**
 * Class which contains tasks to remove a time window node from the project
 * explorer tree
 *
 */
public class RemoveTimeWindowNodeTask extends ExplorerTask {

	/**
	 * data entry (Gage) for time window
	 */
	private hms.model.data.gage.DataEntry entry = null;

	/**
	 * start time of time window
	 */
	private HecTime startTime = null;

	/**
	 * end time of time window
	 */
	private HecTime endTime = null;

	/**
	 * Constructor
	 * 
	 * @param record
	 *            data entry (Gage) for time window
	 * @param start
	 *            start time for time window
	 * @param end
	 *            end time for time window
	 */
	public RemoveTimeWindowNodeTask(hms.model.data.gage.DataEntry record, HecTime start, HecTime end) {
		this.entry = record;
		this.startTime = start;
		this.endTime = end;
	}

	/**
	 * Remove time window node
	 */
	public void run() {
		// An entry without a series has no time window nodes to remove.
		if (!entry.hasSeries()) {
			return;
		}
		// Assumes the gage node exists whenever the entry has a series; a null here throws before
		// any child is read.
		ProjectListTreeNode node = getProjectTree().findGageChild(entry.getName(), entry.getGageType());
		int childCount = 0;
		ProjectListTreeNode window = null;
		childCount = node.getChildCount();
		// Finds the window whose start and end both match; on a match the loop breaks with window
		// still set, otherwise window is reset so a miss leaves it null.
		for (int i = 0; i < childCount; i++) {
			window = (ProjectListTreeNode) node.getChildAt(i);
			hms.model.data.variant.TimeWindow timeWindow = ((hms.model.data.variant.TimeWindow) ((hms.NodeData) window.getUserObject()).getRecord().getValue());
			if ((timeWindow.getStartTime().equalTo(startTime)) && (timeWindow.getEndTime().equalTo(endTime))) {
				break;
			} else {
				window = null;
			}
		}
		if (window == null) {
			return;
		}
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		TreePath path = new TreePath(model.getPathToRoot(window));
		ProjectListTreeNode parent = null;
		// The parent is kept only when the removed window was selected, so selection moves only in
		// that case.
		if (getProjectTree().isPathSelected(path)) {
			parent = (ProjectListTreeNode) window.getParent();
		}
		getPanel().setBusy(true);
		try {
			model.removeNodeFromParent(window);
		} catch (Exception e) {
			Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
		} finally {
			getPanel().setBusy(false);
		}
		// Refresh only when the panel is in mode 0.
		if (getMode() == 0) {
			getPanel().refresh();
		}
		if (parent != null) {
			// Selection moves to the first remaining sibling window, or to the gage node itself
			// when none is left, so the tree never keeps a selection on a removed node.
			if (parent.getChildCount() > 0) {
				path = new TreePath(model.getPathToRoot(parent.getFirstChild()));
				getProjectTree().setSelectionPath(path);
				getProjectTree().scrollPathToVisible(path);
			} else {
				path = new TreePath(model.getPathToRoot(parent));
				getProjectTree().setSelectionPath(path);
				getProjectTree().scrollPathToVisible(path);
			}
		}
	}
}
