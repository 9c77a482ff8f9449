/*
 * Listens to the display settings held by ProjectDataRegistry and asks the toolbar for a deferred
 * refresh whenever the locale or the index setting changes; dispose detaches it.
 */
package hms.gui.results.animation;

import hms.model.DisplayListener;
import hms.model.data.ProjectDataRegistry;

import java.util.Locale;

/**
 * Reloads the toolbar when the display settings that format its times change.
 */
class TimeHandler extends DisplayListener {
    final AnimationToolbar panel;

    TimeHandler(AnimationToolbar panel) {
        super(ProjectDataRegistry.getSettings());
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void onLocaleChanged(Locale value) {
        panel.refreshLater();
    }

    /**
     * Neither handler reads the new value it is given.
     */
    @Override
    public void onIndexChanged(int value) {
        panel.refreshLater();
    }
}
