/*
 * Rebuilds the compute combo box list and restores the selection, mapping it to trialLabel(value)
 * when it was trialLabel(key), then asks the frame to refresh its compute list.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

class ComboBoxItemSelector implements Runnable {
    final String key;
    final String value;
    final MainFrame owner;

    ComboBoxItemSelector(MainFrame mainFrame, String key, String value) {
        owner = mainFrame;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        JComboBox comboBox = owner.getComputeComboBox();
        // Captured before populateComputeList runs so that it can be restored or mapped
        // afterwards.
        String currentItem = (String) comboBox.getSelectedItem();
        MainToolbar.populateComputeList(comboBox);
        // Any selection other than trialLabel(key) is reselected exactly as it was.
        if (currentItem.equals(MainToolbar.trialLabel(key)))
            comboBox.setSelectedItem(MainToolbar.trialLabel(value));
        else comboBox.setSelectedItem(currentItem);
        owner.refreshComputeList();
    }
}
