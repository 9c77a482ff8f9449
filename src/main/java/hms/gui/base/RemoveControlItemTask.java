/*
 * Runnable that removes the first list entry matching a control name from the owner dialog's list.
 * Matching uses the shared collator's equals, so an entry the collator ranks equal matches even if
 * its text is not identical.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveControlItemTask implements Runnable {

	final String name;

	final ControlManagerDialog owner;

	RemoveControlItemTask(final ControlManagerDialog owner, final String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public void run() {
		@SuppressWarnings("unchecked")
		final DefaultListModel<String> lm = (DefaultListModel<String>) this.owner.controlList.getModel();

		final int size = lm.getSize();
		for (int i = 0; i < size; ++i) {
			final String entry = lm.getElementAt(i);
			if (DataUtil.getCollator().equals(entry, this.name)) {
				// The selection is cleared before the entry is removed.
				this.owner.controlList.clearSelection();
				lm.remove(i);

				// Stops after the first match, so only one of any duplicates is removed. The loop
				// bound is the size taken before removal.
				break;
			}
		}
	}

}
