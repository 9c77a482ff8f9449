/*
 * Runnable posted by GridDataHandler.removeFromList that deletes the first terrain entry the
 * collator counts as equal to the given name; with no match, the list is left as it is.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

class RemoveItemTask implements Runnable {
    final String terrainName;
    final GridDataHandler dialog;

    RemoveItemTask(GridDataHandler dialog, String terrainName) {
        this.dialog = dialog;
        this.terrainName = terrainName;
    }

    @Override
    public void run() {
        DefaultListModel model = (DefaultListModel)dialog.terrainList.getModel();
        int count = model.getSize();
        for (int i = 0; i < count; ++i) {
            String currentName = (String)model.getElementAt(i);
            if (DataUtil.getCollator().equals(currentName, terrainName)) {
                // When a row was selected, clearing it fires valueChanged with index -1, which
                // turns the four selection buttons off until another row is picked.
                dialog.terrainList.clearSelection();
                model.remove(i);
                break;
            }
        }
    }
}
