/*
 * Forwards display-setting changes to a basin panel by storing the new mode and scheduling a table
 * rebuild. After detach the panel is null, and the empty catch block drops further changes.
 */
package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class BasinSelectionListener extends DisplayListener {
    private BasinPanel4 panel;
    final BasinPanel4 outer;

    public BasinSelectionListener(BasinPanel4 outer, ProgramSettings settings, BasinPanel4 panel) {
        super(settings);
        this.outer = outer;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        this.panel = null;
    }

    @Override
    public void onSizeChanged(int mode) {
        try {
            this.panel.setMode(mode);
            this.panel.scheduleRebuild();
        } catch (NullPointerException e) {
            ;
        }

    }
}
