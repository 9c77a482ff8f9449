package hms.gui.basin;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/**
 * Keeps the ensemble members panel in step with the forecast alternatives: a removed alternative
 * leaves the members, a renamed one is shown under its new name.
 */
class ForecastEntryObserver extends ForecastObserver {
    private EnsembleEntriesPanel panel;

    ForecastEntryObserver(EnsembleEntriesPanel panel, ForecastManager forecasts) {
        super(forecasts);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAlternativeRemoved(Forecast item) {
        try {
            panel.removeEntry(item);
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRenamed(Forecast item, String name) {
        try {
            panel.entryTable.getTraceModel().getRows().stream().filter(row -> row.getName().equals(name)).forEach(row -> row.setName(item.getName()));
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
