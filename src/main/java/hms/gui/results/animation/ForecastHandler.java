package hms.gui.results.animation;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/**
 * Keeps the toolbar's result list in step with the project's forecast alternatives; a removed or
 * replaced alternative also drops the animation layers that show it.
 */
class ForecastHandler extends ForecastObserver {
    final AnimationToolbar panel;

    ForecastHandler(AnimationToolbar panel, ForecastManager manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void onAlternativeAdded(Forecast item) {
        panel.refreshLater();
    }

    @Override
    public void onAlternativeRemoved(Forecast item) {
        panel.onSpecificationChanged(item);
        panel.refreshLater();
    }

    @Override
    public void onRenamed(Forecast item, String name) {
        panel.refreshLater();
    }

    @Override
    public void onAlternativeReplaced(Forecast item) {
        panel.onSpecificationChanged(item);
        panel.refreshLater();
    }
}
