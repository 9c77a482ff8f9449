package hms.gui.canopy;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;

import javax.swing.SwingUtilities;

/**
 * Lays the canopy panel out again, on the event thread, when a canopy is attached to the subbasin.
 */
class CanopyPresenter extends BasinListenerAdapter2 {

    private CanopyComponentPanel panel;

    CanopyPresenter(CanopyComponentPanel panel, Subbasin subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void onUpdate() {
        // The panel calls this when it is disposed; later events find no panel.
        super.onUpdate();
        panel = null;
    }

    @Override
    public void onAttach(final Canopy item) {
        final CanopyComponentPanel target = panel;
        if (target != null) {
            SwingUtilities.invokeLater(target::reload);
        }
    }
}
