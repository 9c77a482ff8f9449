/*
 * When an AutoForecastWizard window is closing, runs the default handling, then starts a
 * FlagSetWorker built with this listener.
 */
package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WizardWindowListener extends WindowAdapter {

    final AutoForecastWizard owner;

    WizardWindowListener(AutoForecastWizard wizard) {
        owner = wizard;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        new FlagSetWorker(this).execute();
    }

}
