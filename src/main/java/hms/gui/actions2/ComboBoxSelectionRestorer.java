/*
 * Rebuilds the compute combo box list and reselects the previous item if it is still present,
 * otherwise the first entry, then asks the frame to refresh its compute list.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class ComboBoxSelectionRestorer implements Runnable {
    final MainFrame owner;

    ComboBoxSelectionRestorer(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        JComboBox comboBox = owner.getComputeComboBox();
        String currentItem = (String) comboBox.getSelectedItem();
        MainToolbar.populateComputeList(comboBox);
        DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
        int newIndex = model.getIndexOf(currentItem);
        // getIndexOf returns -1 for an item that is gone, and then index 0 is selected; an item
        // found at index 0 also takes the else branch, which selects that same entry. An item
        // found at index 3 is reselected.
        if (newIndex > 0) {
            comboBox.setSelectedItem(currentItem);
        } else {
            comboBox.setSelectedIndex(0);
        }
        owner.refreshComputeList();
    }
}
