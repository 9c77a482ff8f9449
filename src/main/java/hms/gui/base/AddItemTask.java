/*
 * Runnable that GridDataHandler.addToList posts with invokeLater to insert one terrain name into
 * the terrain list in collator order; the order holds only if the list is already sorted, as
 * createListModel leaves it.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class AddItemTask implements Runnable {
    final String terrainName;
    final GridDataHandler dialog;

    AddItemTask(GridDataHandler dialog, String terrainName) {
        this.dialog = dialog;
        this.terrainName = terrainName;
    }

    @Override
    public void run() {
        DefaultListModel model = (DefaultListModel)dialog.terrainList.getModel();
        int count = model.getSize();
        if (count == 0) {
            model.addElement(terrainName);
        }
        else if (count == 1) {
            String alreadyThere = (String)model.get(0);
            // With a single entry, the new name goes after it only when the existing entry sorts
            // strictly first; an equal name goes in front.
            if (DataUtil.getCollator().compare(alreadyThere, terrainName) < 0) {
                model.add(1, terrainName);
            }
            else {
                model.add(0, terrainName);
            }
        }
        else {
            boolean inserted = false;
            for (int i = 0; i < count; ++i) {
                String alreadyThere = (String)model.get(i);
                // Inserts before the first entry that sorts after the new name: with [a, c] and b,
                // b lands at index 1; if nothing sorts after it, the name is appended.
                if (DataUtil.getCollator().compare(alreadyThere, terrainName) > 0) {
                    model.add(i, terrainName);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                model.addElement(terrainName);
            }
        }

     }
}
