package hms.gui.basin;

import javax.swing.SwingUtilities;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.gridded.PrecipMethodType;

/**
 * Reloads the interpolation options editor when its meteorologic model's precipitation method
 * changes.
 */
class MetBinder extends MetEventHandler {
    final MetOptionsEditor owner;
    private MetOptionsEditor panel;

    MetBinder(MetOptionsEditor owner, MetOptionsEditor panel, MetModel met) {
        super(met);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void handleSeriesRef(PrecipMethodType value) {
        final MetOptionsEditor target = panel;
        if (target == null) {
            return; // released
        }
        // The editor rebuilds its rows on the event thread.
        SwingUtilities.invokeLater(() -> {
            if (!target.disposed) {
                target.reload();
            }
        });
    }
}
