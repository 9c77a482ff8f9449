/*
 * Action listener that ignores its event and calls onCancel on the settings dialog it was given.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsHelpListener implements ActionListener {
    final HmsProgramSettings settings;

    SettingsHelpListener(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        settings.onCancel();
    }
}
