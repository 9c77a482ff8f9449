package hms.gui.basin;

import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.SourceBasin;
import hms.model.basin.FlowMethod;

/**
 * Follows the source's flow method: a new method needs a new ratio watcher and shows its ratio.
 */
class SourceWatcher extends ComponentEventAdapter {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    SourceWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, SourceBasin source) {
        super(source);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void flowMethodSelected(FlowMethod method) {
        try {
            panel.refreshSourceWatcher();
            panel.refreshRatioText();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
