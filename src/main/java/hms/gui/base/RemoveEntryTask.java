/*
 * Removes the first entry in the owner's basin list that the DataUtil collator counts as equal to
 * the given name; if none matches, the list is left unchanged.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveEntryTask implements Runnable {
    final GridDataController owner;
    final String entryName;

    RemoveEntryTask(GridDataController owner, String entryName) {
        this.owner = owner;
        this.entryName = entryName;
    }

    @Override
    public void run() {
        DefaultListModel model = (DefaultListModel)owner.basinList.getModel();
        int count = model.getSize();
        for (int i = 0; i < count; ++i) {
            String currentName = (String)model.getElementAt(i);
            if (DataUtil.getCollator().equals(currentName, entryName)) {
                // The selection is cleared before the removal, even when the removed row was not
                // the selected one.
                owner.basinList.clearSelection();
                model.remove(i);
                break;
            }
        }
    }
}
