/*
 * Action listener that passes its event unchanged to browseColorRamps on the settings dialog it
 * was given.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener implements ActionListener {
    final HmsProgramSettings settings;

    SettingsCancelListener(HmsProgramSettings settings) {
        this.settings = settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        settings.browseColorRamps(e);
    }
}
