/*
 * Rebuilds the compute combo box while keeping the user's choice. The selection is read before
 * repopulating and reapplied afterwards, except that the depth-area label built from fromKey is
 * replaced by the one built from toKey; the toolbar is refreshed last so it reflects the final
 * selection.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

/**
 * Repopulates the compute list, moving the selection from one entry to another.
 */
class ComboSelectionMapper implements Runnable {
    
    final MainFrame window;
    final String fromKey;
    final String toKey;
    
    ComboSelectionMapper(MainFrame window, String fromKey, String toKey){
        this.window = window;
        this.fromKey = fromKey;
        this.toKey = toKey;
    }
    
    @Override
    public void run() {
        JComboBox list = window.getComputeCombo();
        // Captured before repopulating so the old choice can be put back afterwards.
        String value = (String) list.getSelectedItem();
        MainToolbar.populateComputeList(list);
        if (value.equals(MainToolbar.depthAreaLabel(fromKey))) {
            list.setSelectedItem(MainToolbar.depthAreaLabel(toKey));
        } else {
            list.setSelectedItem(value);
        }
        window.refreshToolbar();
    }
}
