package hms.gui;

import hms.model.ProgramSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the newly selected map highlight colour as the foreground of its combo box.
 */
class ElementsWindow implements ItemListener {
    final HmsProgramSettings settings;

    ElementsWindow(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only the newly selected item sets the colour; the deselection event is ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            settings.highlightColorCombo.setForeground(ProgramSettings.getColorFromName((String) e.getItem()));
        }
    }
}
