package hms.gui.basin;

import java.util.Locale;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Shows the forecast panel's dates again when the program's locale changes.
 */
class DataListener extends DisplayListener {
    final ForecastAltPanel owner;
    private ForecastAltPanel panel;

    DataListener(ForecastAltPanel owner, ProgramSettings settings, ForecastAltPanel panel) {
        super(settings);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onLocaleChanged(Locale value) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
