/*
 * Action listener that ignores its event and calls saveSettings on the settings dialog it was
 * given.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsResetListener implements ActionListener {
    final HmsProgramSettings settings;

    SettingsResetListener(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        settings.saveSettings();
    }
}
