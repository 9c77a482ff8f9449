/*
 * Resets min/max mode and refreshes the toolbar when the variable combo box changes. The check on
 * the event's item lets only the newly selected item through, so the deselect event for the old
 * item does not trigger a second refresh.
 */
package hms.gui.results.animation;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Combo-box item selection listener.
 */
class SelectionItemListener implements ItemListener {
    final AnimationToolbar owner;
    SelectionItemListener(AnimationToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Swing sends a deselect event for the old item and a select event for the new one; only
        // the new item matches the current selection.
        if (Objects.equals(owner.variableComboBox.getSelectedItem(), e.getItem())) {
            // Min/max state is cleared before refreshState, so a new variable always starts in
            // plain playback.
            owner.mode = AnimationMode.NONE;
            owner.minButton.setSelected(false);
            owner.maxButton.setSelected(false);
            owner.refreshState();
        }
    }
}
