package hms.gui;

import hms.model.ProgramSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the newly selected computation point highlight colour as the foreground of its combo box.
 */
class CompPointColorListener implements ItemListener {
    final HmsProgramSettings settings;

    CompPointColorListener(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only the newly selected item sets the colour; the deselection event is ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            settings.compPointColorCombo.setForeground(ProgramSettings.getColorFromName((String) e.getItem()));
        }
    }
}
