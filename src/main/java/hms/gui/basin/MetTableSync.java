package hms.gui.basin;

import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.SubbasinObserver;
import hms.model.met.gridded.TransposedPrecipMethod;

/**
 * Adds and removes the rows of the met panel as the meteorologic model's subbasins come and go.
 */
class MetTableSync extends SubbasinObserver {
    private final MetPanel panel;

    MetTableSync(MetPanel owner, MetPanel panel, MetModel model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void subbasinAdded(SubbasinMet basin) {
        panel.addRow((TransposedPrecipMethod) basin.getPrecipitation());
        panel.reload();
    }

    @Override
    public void subbasinRemoved(SubbasinMet basin) {
        panel.removeRow((TransposedPrecipMethod) basin.getPrecipitation());
        panel.reload();
    }

    @Override
    public void handlePair(String oldName, String newName) {
        panel.reload();
    }
}
