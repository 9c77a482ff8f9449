/*
 * Removes the explorer's control tab when its basin name matches the given name, or whenever the
 * name is empty. The work is bracketed by adjustLoadDepth(true) and adjustLoadDepth(false).
 */
package hms.gui.explorer;

import java.util.logging.Level;

/**
 * Removes the pending tab of the named project
 *   <br/> (any pending tab for an empty name).
 */
class RemoveTabTask implements Runnable {
	final String name;
	final ExplorerPanel explorer;

	RemoveTabTask(ExplorerPanel explorer, String name) {
		this.explorer = explorer;
		this.name = name;
	}

	@Override
	public void run() {
		explorer.adjustLoadDepth(true);
		try {
			int index = explorer.tabbedPane.indexOfComponent(explorer.controlScroll); 
			if (index != -1) {
				if (name.isEmpty() || hms.model.data.DataUtil.getInstance().equals(explorer.controlPanel.getBasinName(), name)) {
					explorer.tabbedPane.removeTabAt(index);
					explorer.controlPanel.dispose();
					explorer.controlPanel = null;
					explorer.controlScroll = null;
				}
			}
		} catch (Exception e) {
			// Failures are logged, and the finally block still makes the matching
			// adjustLoadDepth(false) call.
			ExplorerPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		} finally {
			explorer.adjustLoadDepth(false);
		}
	}

}
