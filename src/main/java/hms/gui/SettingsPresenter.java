/*
 * Watches the project's forecast manager from construction until stopWatching and retitles the
 * editor only when its own forecast is renamed.
 */
package hms.gui;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastObserver;
import hms.model.data.ProjectDataRegistry;

/**
 * Refreshes the forecast editor's title when its forecast is renamed.
 */
class SettingsPresenter extends ForecastObserver {

    private ForecastEditorFrame editor;
    final Forecast forecast;

    SettingsPresenter(ForecastEditorFrame editor, ForecastEditorFrame frame, Forecast forecast) {
        super(ProjectDataRegistry.getProject().getForecastManager());
        this.editor = editor;
        this.forecast = forecast;
    }

    /** Stops watching the forecasts. */
    void stopWatching() {
        // Detaches first; the null check in onRenamed ignores any notice that still arrives once
        // the editor is cleared.
        detach();
        editor = null;
    }

    @Override
    public void onRenamed(Forecast item, String name) {
        // Compares by identity, so a different forecast object with equal content does not trigger
        // a retitle.
        if (item == forecast && editor != null) {
            editor.updateTitle();
        }
    }
}
