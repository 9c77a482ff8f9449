/*
 * Forwards a Browse button click to the terrain wizard, reached through the builder's wizard
 * field, which opens its raster file chooser.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseAction implements ActionListener {

    BrowseAction(WizardUiBuilder wizard) {
        this.wizard = wizard;
    }

    final WizardUiBuilder wizard;

    @Override
    public void actionPerformed(ActionEvent e) {
        wizard.wizard.browseFile();
    }
}
