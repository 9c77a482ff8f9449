/*
 * Rebuilds the compute combo box, reselects the previous entry, or falls back to the first entry
 * when that one is gone, and then refreshes the toolbar.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Repopulates the compute list and restores its selection.
 */
class ComboSelectionRestoreA implements Runnable {
    
    final MainFrame window;
    
    ComboSelectionRestoreA(MainFrame window){
        this.window = window;
    }
    
    @Override
    public void run() {
        JComboBox list = window.getComputeCombo();
        String value = (String) list.getSelectedItem();
        MainToolbar.populateComputeList(list);
        // getIndexOf gives -1 for an entry no longer in the model, which falls back to index 0; a
        // value found at index 0 also takes the else branch, with the same result.
        if (((DefaultComboBoxModel) list.getModel()).getIndexOf(value) > 0) {
            list.setSelectedItem(value);
        } else {
            list.setSelectedIndex(0);
        }
        window.refreshToolbar();
    }
}
