/*
 * Builds and shows the forecast dialog for ShowForecastDialogTask, reading the forecast and group
 * names from that parent. It stores the dialog in the shared reference. The parent runs it through
 * invokeAndWait on the Swing event thread, so the reference is set before that call returns.
 */
package hms.task;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class ShowForecastDialogRunnable implements Runnable {

    final Point location;
    final AtomicReference reference;

    final ShowForecastDialogTask parent;

    ShowForecastDialogRunnable(ShowForecastDialogTask parent, Point location, AtomicReference reference) {
        this.parent = parent;
        this.location = location;
        this.reference = reference;
    }

    @Override
    public void run() {
        Forecast forecast = ProjectDataRegistry.getProject().getForecastManager()
                .findAlternative(parent.forecastName);
        ForecastDialog forecastDialog;
        // Without a main frame the dialog is built from the forecast and group alone.
        if (Hms.hmsFrame() != null) {
            forecastDialog = new ForecastDialog(Hms.hmsFrame(), forecast,
                    parent.groupName, Hms.hmsFrame());
        } else {
            forecastDialog = new ForecastDialog(forecast, parent.groupName);
        }
        // Offset the dialog from the main window location.
        forecastDialog.setLocation(location.x + 50, location.y + 50);
        // A location of (100, 200) puts the dialog at (150, 250).
        forecastDialog.display();
        reference.set(forecastDialog);
    }
}
