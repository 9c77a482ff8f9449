package hms.gui.results.animation;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/**
 * Refreshes the toolbar when a forecast alternative's members change, as when an ensemble is
 * computed.
 */
class EnsembleHandler extends ForecastObserver {
    final AnimationToolbar panel;

    EnsembleHandler(AnimationToolbar panel, ForecastManager manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void onChanged(Forecast item, String subComponent) {
        panel.onSpecificationChanged(item);
        panel.refreshLater();
    }
}
