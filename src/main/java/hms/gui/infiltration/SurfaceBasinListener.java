package hms.gui.infiltration;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;

import javax.swing.SwingUtilities;

/**
 * Lays the surface panel out again, on the event thread, when the subbasin's surface changes.
 */
class SurfaceBasinListener extends BasinListenerAdapter2 {

    private SurfacePanel panel;

    SurfaceBasinListener(SurfacePanel panel, Subbasin subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void unregister() {
        super.unregister();
        // Later surface events find no panel and do nothing.
        panel = null;
    }

    @Override
    public void onSurface(final ComponentSource value) {
        final SurfacePanel target = panel;
        if (target != null) {
            SwingUtilities.invokeLater(target::reload);
        }
    }
}
