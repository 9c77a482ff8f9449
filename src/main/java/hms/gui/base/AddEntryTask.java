/*
 * Inserts one name into the owner's basin list model at the place the DataUtil collator gives it,
 * so a list already sorted by that collator stays sorted.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class AddEntryTask implements Runnable {
    final GridDataController owner;
    final String entryName;

    AddEntryTask(GridDataController owner, String entryName) {
        this.owner = owner;
        this.entryName = entryName;
    }

    @Override
    public void run() {
        // The cast expects the list to be built on a DefaultListModel; any other model type throws
        // ClassCastException here.
        DefaultListModel model = (DefaultListModel)owner.basinList.getModel();
        int count = model.getSize();
        if (count == 0) {
            model.addElement(entryName);
        }
        else if (count == 1) {
            String alreadyThere = (String)model.get(0);
            // With a single entry, the new name goes after it only when the existing entry sorts
            // strictly first; an equal name goes in front.
            if (DataUtil.getCollator().compare(alreadyThere, entryName) < 0) {
                model.add(1, entryName);
            }
            else {
                model.add(0, entryName);
            }
        }
        else {
            boolean inserted = false;
            for (int i = 0; i < count; ++i) {
                String alreadyThere = (String)model.get(i);
                // Inserts before the first entry that sorts after the new name: with [a, c] and b,
                // index 1 holds c, so b lands at 1; equal names go after existing ones.
                if (DataUtil.getCollator().compare(alreadyThere, entryName) > 0) {
                    model.add(i, entryName);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                model.addElement(entryName);
            }
        }

     }
}
