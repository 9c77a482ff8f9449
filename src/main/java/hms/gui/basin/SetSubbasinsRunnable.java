package hms.gui.basin;

import hms.model.met.SubbasinMet;
import hms.model.met.gridded.SpecifiedAveragePrecip;

import java.util.Vector;

/**
 * Replaces the specified average panel's rows with the given stations and rebuilds the table, on
 * the event thread.
 */
class SetSubbasinsRunnable implements Runnable {
    final SubbasinGagePanel panel;
    final Vector stations;

    SetSubbasinsRunnable(SubbasinGagePanel panel, Vector stations) {
        this.panel = panel;
        this.stations = stations;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.disposeSubbasins();
        for (Object station : stations) {
            panel.addSubbasin((SpecifiedAveragePrecip) ((SubbasinMet) station).getPrecipitation());
        }
        new ReloadTableRunnable(panel).run();
    }
}
