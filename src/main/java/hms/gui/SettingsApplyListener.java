/*
 * Action listener that passes its event unchanged to browseProjectDir on the settings dialog it
 * was given.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsApplyListener implements ActionListener {
    final HmsProgramSettings settings;

    SettingsApplyListener(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        settings.browseProjectDir(e);
    }
}
