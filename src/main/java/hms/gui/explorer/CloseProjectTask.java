/*
 * Runs as a task that strips a project's views from the explorer panel, first its element tabs and
 * then the basin editor tab, with the panel set busy for the whole run. Each remove call gets the
 * same project name. Any exception is logged rather than thrown.
 */
package hms.gui.explorer;

import java.util.logging.Level;

/**
 * Closes the views of the named project and removes
 * <br/>  its open tab (any open tab for an empty name).
 */
class CloseProjectTask implements Runnable {
	final String name;
	final ExplorerPanel explorer;

	CloseProjectTask(ExplorerPanel explorer, String name) {
		this.explorer = explorer;
		this.name = name;
	}

	@Override
	public void run() {
		explorer.setBusy(true);
		try {
			explorer.removeSubbasinTabs(name);
			explorer.removeJunctionTabs(name);
			explorer.removeSinkTabs(name);
			explorer.removeSourceTabs(name);
			explorer.removeReachPanelTabs(name);
			explorer.removeDiversionTabs(name);
			explorer.removeReservoirTabs(name);
			explorer.removeSedimentTab(name);
			// The basin editor tab is removed only if it is currently in the tabbed pane and its
			// model name matches, as compared by DataUtil, or the given name is empty.
			int index = explorer.tabbedPane.indexOfComponent(explorer.basinEditorScroll); 
			if (index != -1) {
				if (name.isEmpty() || hms.model.data.DataUtil.getInstance().equals(explorer.basinEditorPanel.getModelName(), name)) {
					explorer.tabbedPane.removeTabAt(index);
					explorer.basinEditorPanel.dispose();
					// Clearing both fields after dispose leaves the panel with no reference to the
					// closed editor.
					explorer.basinEditorPanel = null;
					explorer.basinEditorScroll = null;
				}
			}
		} catch (Exception e) {
			ExplorerPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		} finally {
			// Runs even after a logged failure, so the busy state set at the start is always
			// reset.
			explorer.setBusy(false);
		}
	}

}
