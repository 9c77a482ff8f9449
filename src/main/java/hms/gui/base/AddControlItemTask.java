/*
 * Runnable that inserts one control name into the owner dialog's list model at its collator-sorted
 * position, assuming the list is already sorted.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class AddControlItemTask implements Runnable {

	final String name;

	final ControlManagerDialog owner;

	AddControlItemTask(final ControlManagerDialog owner, final String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public void run() {
		@SuppressWarnings("unchecked")
		final DefaultListModel<String> lm = (DefaultListModel<String>) this.owner.controlList.getModel();

		// Example: with [A, C] and the name B, the loop finds C at index 1 as the first entry
		// greater than B and inserts B there. A name that sorts after every entry is appended.
		// Duplicates are inserted, never skipped.
		final int size = lm.getSize();
		if (size == 0) {
			lm.addElement(this.name);
		} else if (size == 1) {
			// With one entry, an equal name goes in front of it. In the loop below, an equal name
			// lands after the existing entries.
			if (DataUtil.getCollator().compare(lm.get(0), this.name) < 0) {
				lm.add(1, this.name);
			} else {
				lm.add(0, this.name);
			}
		} else {
			boolean insert = false;
			for (int i = 0; i < size; ++i) {
				if (DataUtil.getCollator().compare(lm.get(i), this.name) > 0) {
					insert = true;
					lm.add(i, this.name);
					break;
				}
			}
			if (!insert) {
				lm.addElement(this.name);
			}
		}
	}
}
